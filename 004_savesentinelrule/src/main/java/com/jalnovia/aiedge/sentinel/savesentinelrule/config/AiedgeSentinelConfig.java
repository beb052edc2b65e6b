/*
 * Holds the configured dataId prefix and groupId for saved Sentinel rules, and derives one dataId
 * per rule type by appending a fixed suffix to that prefix.
 */
package com.jalnovia.aiedge.sentinel.savesentinelrule.config;

import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@Data
public class AiedgeSentinelConfig {

    /**
     * 规则的dataID前缀
     */
    @Value("${aiedge.sensinel.dataIdPrefix:}")
    private String dataIdPrefix;

    /**
     * 规则的groupID
     */
    @Value("${aiedge.sensinel.groupId:}")
    private String groupId;

    /**
     * 获取流控规则的DataId
     *
     * @return 流控规则的DataId
     */
    public String getFlowRuleDataId(){
        // For a prefix of app this yields app-sentinel-flow; the other getters differ only in
        // suffix.
        return dataIdPrefix + "-sentinel-flow";
    }

    /**
     * 获取熔断降级规则的DataId
     *
     * @return 熔断降级规则的DataId
     */
    public String getDegradeRuleDataId(){
        return dataIdPrefix + "-sentinel-degrade";
    }

    /**
     * 获取系统规则的DataId
     *
     * @return 系统规则的DataId
     */
    public String getSystemRuleDataId(){
        return dataIdPrefix + "-sentinel-system";
    }

    /**
     * 获取授权规则的DataId
     *
     * @return 授权规则的DataId
     */
    public String getAuthorityRuleDataId(){
        return dataIdPrefix + "-sentinel-authority";
    }

    /**
     * 获取热点规则的DataId
     *
     * @return 热点规则的DataId
     */
    public String getParamFlowRuleDataId(){
        return dataIdPrefix + "-sentinel-param";
    }

}
