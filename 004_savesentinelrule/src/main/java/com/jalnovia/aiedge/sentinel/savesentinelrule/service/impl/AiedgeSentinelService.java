/*
 * Reads the rules currently loaded in Sentinel's in-memory rule managers and hands them,
 * serialized as a JSON array, to the injected INacosService under a given dataId and groupId. Each
 * rule type has two entry points. The no-argument form checks the configured prefix and groupId,
 * then delegates with a dataId derived by AiedgeSentinelConfig. The two-argument form validates
 * its arguments, snapshots the manager's rules, serializes them with one shared ObjectMapper and
 * calls pushConfigToServer. Validation failures throw AiedgeException before any rules are read.
 */
package com.jalnovia.aiedge.sentinel.savesentinelrule.service.impl;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.jalnovia.aiedge.basic.util.AiedgeException;
import com.ai.ipu.nacos.INacosService;
import com.alibaba.csp.sentinel.slots.block.authority.AuthorityRule;
import com.alibaba.csp.sentinel.slots.block.authority.AuthorityRuleManager;
import com.alibaba.csp.sentinel.slots.block.degrade.DegradeRule;
import com.alibaba.csp.sentinel.slots.block.degrade.DegradeRuleManager;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRule;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRuleManager;
import com.alibaba.csp.sentinel.slots.block.flow.param.ParamFlowRule;
import com.alibaba.csp.sentinel.slots.block.flow.param.ParamFlowRuleManager;
import com.alibaba.csp.sentinel.slots.system.SystemRule;
import com.alibaba.csp.sentinel.slots.system.SystemRuleManager;
import com.jalnovia.aiedge.sentinel.savesentinelrule.config.AiedgeSentinelConfig;
import com.jalnovia.aiedge.sentinel.savesentinelrule.service.IAiedgeSentinelService;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.jsoup.helper.StringUtil;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AiedgeSentinelService implements IAiedgeSentinelService {

    private static final transient ILogger log = IpuLoggerFactory.createLogger(AiedgeSentinelService.class);


    /**
     * Receives every serialized rule list through pushConfigToServer(dataId, groupId, content);
     * its exceptions propagate to the caller.
     */
    @Autowired
    INacosService service;

    @Autowired
    AiedgeSentinelConfig aiedgeSentinelConfig;

    /**
     * One mapper is shared by all save methods; Jackson's ObjectMapper can be reused across
     * threads once configured, and this one is never reconfigured.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * 保存当前的流控规则，使用配置文件中的dataId、groupId
     *
     * @throws Exception 异常
     */
    @Override
    public void saveFlowRule() throws Exception {
        // The prefix is checked rather than the derived dataId, because the derived value always
        // carries a suffix such as -sentinel-flow and so would never be blank.
        if(StringUtil.isBlank(aiedgeSentinelConfig.getDataIdPrefix()) || StringUtil.isBlank(aiedgeSentinelConfig.getGroupId())){
            throw new AiedgeException("没有找到流控规则要保存的dataIdPrefix、groupId！请检查配置！");
        }
        saveFlowRule(aiedgeSentinelConfig.getFlowRuleDataId(), aiedgeSentinelConfig.getGroupId());
    }

    /**
     * 保存当前的流控规则，使用指定的dataId、groupId
     *
     * @param flowRuleDataId 流控规则的DataId
     * @param flowRuleGroupId 流控规则的GroupId
     * @throws Exception 异常
     */
    @Override
    public void saveFlowRule(String flowRuleDataId, String flowRuleGroupId) throws Exception {
        // Blank means null, empty or whitespace only, so a groupId of spaces is rejected here
        // before any rules are read.
        if(StringUtil.isBlank(flowRuleDataId) || StringUtil.isBlank(flowRuleGroupId)){
            throw new AiedgeException("请提供流控规则的dataId、groupId！");
        }
        // getRules returns the rules Sentinel currently holds in memory, so what is saved is the
        // live rule state at the time of the call.
        List<FlowRule> rules = FlowRuleManager.getRules();
        log.debug("保存FlowRule: " + rules.toString());
        // Defaults to an empty JSON array so that a manager with no rules still produces a push,
        // with content [] instead of an empty string.
        String content = "[]";
        if(!rules.isEmpty()){
            try {
                // Jackson writes one JSON object per rule, in list order, from the properties each
                // rule exposes through its getters.
                content = objectMapper.writeValueAsString(rules);
            } catch (JsonProcessingException e) {
                // A serialization failure is rethrown unchecked, wrapping the Jackson exception,
                // and no push happens in that case.
                throw new RuntimeException(e);
            }
        }
        // Content goes to the supplied dataId and groupId exactly as given; no prefix or suffix is
        // applied on this path.
        service.pushConfigToServer(flowRuleDataId, flowRuleGroupId, content);
    }

    /**
     * 保存当前的熔断降级规则，使用配置文件中的dataId、groupId
     *
     * @throws Exception 异常
     */
    @Override
    public void saveDegradeRule() throws Exception {
        // Same prefix-based check as saveFlowRule; the derived dataId ends in -sentinel-degrade.
        if(StringUtil.isBlank(aiedgeSentinelConfig.getDataIdPrefix()) || StringUtil.isBlank(aiedgeSentinelConfig.getGroupId())){
            throw new AiedgeException("没有找到保存熔断降级规则需要的dataIdPrefix、groupId！");
        }
        saveDegradeRule(aiedgeSentinelConfig.getDegradeRuleDataId(), aiedgeSentinelConfig.getGroupId());
    }

    /**
     * 保存当前的熔断降级规则，使用指定的dataId、groupId
     *
     * @param degradeRuleDataId 熔断降级规则的DataId
     * @param degradeRuleGroupId 熔断降级规则的GroupId
     * @throws Exception 异常
     */
    @Override
    public void saveDegradeRule(String degradeRuleDataId, String degradeRuleGroupId) throws Exception {
        if(StringUtil.isBlank(degradeRuleDataId) || StringUtil.isBlank(degradeRuleGroupId)){
            throw new AiedgeException("请提供熔断降级规则的dataId、groupId！");
        }
        // Degrade rules follow the same read, serialize and push sequence as flow rules.
        List<DegradeRule> rules = DegradeRuleManager.getRules();
        log.debug("保存DegradeRule: " + rules.toString());
        String content = "[]";
        if(!rules.isEmpty()){
            try {
                content = objectMapper.writeValueAsString(rules);
            } catch (JsonProcessingException e) {
                throw new RuntimeException(e);
            }
        }
        service.pushConfigToServer(degradeRuleDataId, degradeRuleGroupId, content);
    }

    /**
     * 保存当前的系统规则，使用配置文件中的dataId、groupId
     *
     * @throws Exception 异常
     */
    @Override
    public void saveSystemRule() throws Exception {
        // The fallback dataId ends in -sentinel-system, under the shared configured groupId.
        if(StringUtil.isBlank(aiedgeSentinelConfig.getDataIdPrefix()) || StringUtil.isBlank(aiedgeSentinelConfig.getGroupId())){
            throw new AiedgeException("没有找到保存系统规则需要的dataIdPrefix、groupId！请检查配置！");
        }
        saveSystemRule(aiedgeSentinelConfig.getSystemRuleDataId(), aiedgeSentinelConfig.getGroupId());
    }

    /**
     * 保存当前的系统规则，使用指定的dataId、groupId
     *
     * @param systemRuleDataId 系统规则的DataId
     * @param systemRuleGroupId 系统规则的GroupId
     * @throws Exception 异常
     */
    @Override
    public void saveSystemRule(String systemRuleDataId, String systemRuleGroupId) throws Exception {
        if(StringUtil.isBlank(systemRuleDataId) || StringUtil.isBlank(systemRuleGroupId)){
            throw new AiedgeException("请提供系统规则的dataId、groupId！");
        }
        // System rules come from SystemRuleManager; an empty list still pushes [].
        List<SystemRule> rules = SystemRuleManager.getRules();
        log.debug("保存SystemRule: " + rules.toString());
        String content = "[]";
        if(!rules.isEmpty()){
            try {
                content = objectMapper.writeValueAsString(rules);
            } catch (JsonProcessingException e) {
                throw new RuntimeException(e);
            }
        }
        service.pushConfigToServer(systemRuleDataId, systemRuleGroupId, content);
    }

    /**
     * 保存当前的授权规则，使用配置文件中的dataId、groupId
     *
     * @throws Exception 异常
     */
    @Override
    public void saveAuthorityRule() throws Exception {
        // The fallback dataId ends in -sentinel-authority; all five rule types share one
        // configured groupId and differ only by dataId suffix.
        if(StringUtil.isBlank(aiedgeSentinelConfig.getDataIdPrefix()) || StringUtil.isBlank(aiedgeSentinelConfig.getGroupId())){
            throw new AiedgeException("没有找到保存授权规则需要的dataIdPrefix、groupId！请检查配置！");
        }
        saveAuthorityRule(aiedgeSentinelConfig.getAuthorityRuleDataId(), aiedgeSentinelConfig.getGroupId());
    }

    /**
     * 保存当前的授权规则，使用指定的dataId、groupId
     *
     * @param authorityRuleDataId 授权规则的DataId
     * @param authorityRuleGroupId 授权规则的GroupId
     * @throws Exception 异常
     */
    @Override
    public void saveAuthorityRule(String authorityRuleDataId, String authorityRuleGroupId) throws Exception {
        if(StringUtil.isBlank(authorityRuleDataId) || StringUtil.isBlank(authorityRuleGroupId)){
            throw new AiedgeException("请提供授权规则的dataId、groupId！");
        }
        // Authority rules are read and serialized the same way, including the [] default when none
        // are loaded.
        List<AuthorityRule> rules = AuthorityRuleManager.getRules();
        log.debug("保存AuthorityRule: " + rules.toString());
        String content = "[]";
        if(!rules.isEmpty()){
            try {
                content = objectMapper.writeValueAsString(rules);
            } catch (JsonProcessingException e) {
                throw new RuntimeException(e);
            }
        }
        service.pushConfigToServer(authorityRuleDataId, authorityRuleGroupId, content);
    }

    /**
     * 保存当前的热点规则，使用配置文件中的dataId、groupId
     *
     * @throws Exception 异常
     */
    @Override
    public void saveParamFlowRule() throws Exception {
        // The fallback dataId ends in -sentinel-param, built from the same prefix.
        if(StringUtil.isBlank(aiedgeSentinelConfig.getDataIdPrefix()) || StringUtil.isBlank(aiedgeSentinelConfig.getGroupId())){
            throw new AiedgeException("没有找到保存热点规则需要的dataIdPrefix、groupId！请检查配置！");
        }
        saveParamFlowRule(aiedgeSentinelConfig.getParamFlowRuleDataId(), aiedgeSentinelConfig.getGroupId());
    }

    /**
     * 保存当前的热点规则，使用指定的dataId、groupId
     *
     * @param paramFlowRuleDataId 热点规则的DataId
     * @param paramFlowRuleGroupId 热点规则的GroupId
     * @throws Exception 异常
     */
    @Override
    public void saveParamFlowRule(String paramFlowRuleDataId, String paramFlowRuleGroupId) throws Exception {
        if(StringUtil.isBlank(paramFlowRuleDataId) || StringUtil.isBlank(paramFlowRuleGroupId)){
            throw new AiedgeException("请提供热点规则的dataId、groupId！");
        }
        // Hot-parameter rules come from ParamFlowRuleManager, a separate manager from
        // FlowRuleManager, so they are saved independently of ordinary flow rules.
        List<ParamFlowRule> rules = ParamFlowRuleManager.getRules();
        log.debug("保存ParamFlowRule: " + rules.toString());
        String content = "[]";
        if(!rules.isEmpty()){
            try {
                content = objectMapper.writeValueAsString(rules);
            } catch (JsonProcessingException e) {
                throw new RuntimeException(e);
            }
        }
        // As with the other types, any exception from pushConfigToServer propagates up to the
        // caller.
        service.pushConfigToServer(paramFlowRuleDataId, paramFlowRuleGroupId, content);
    }

}
