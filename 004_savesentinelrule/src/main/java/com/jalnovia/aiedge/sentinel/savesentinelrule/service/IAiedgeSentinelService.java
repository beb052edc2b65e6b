package com.jalnovia.aiedge.sentinel.savesentinelrule.service;

/**
 * Each rule type has two save variants. The no-argument variant builds the dataId from the
 * configured prefix and uses the configured groupId; the other writes to the given pair. Both send
 * the full current rule list of that type, not only changes.
 */
public interface IAiedgeSentinelService {

    /**
     * 保存当前的流控规则，使用配置文件中的dataId、groupId
     *
     * @throws Exception 异常
     */
    void saveFlowRule() throws Exception;

    /**
     * 保存当前的流控规则，使用指定的dataId、groupId
     *
     * @param flowRuleDataId 流控规则的DataId
     * @param flowRuleGroupId 流控规则的GroupId
     * @throws Exception 异常
     */
    void saveFlowRule(String flowRuleDataId, String flowRuleGroupId) throws Exception;

    /**
     * 保存当前的熔断降级规则，使用配置文件中的dataId、groupId
     *
     * @throws Exception 异常
     */
    void saveDegradeRule() throws Exception;

    /**
     * 保存当前的熔断降级规则，使用指定的dataId、groupId
     *
     * @param degradeRuleDataId 熔断降级规则的DataId
     * @param degradeRuleGroupId 熔断降级规则的GroupId
     * @throws Exception 异常
     */
    void saveDegradeRule(String degradeRuleDataId, String degradeRuleGroupId) throws Exception;

    /**
     * 保存当前的系统规则，使用配置文件中的dataId、groupId
     *
     * @throws Exception 异常
     */
    void saveSystemRule() throws Exception;

    /**
     * 保存当前的系统规则，使用指定的dataId、groupId
     *
     * @param systemRuleDataId 系统规则的DataId
     * @param systemRuleGroupId 系统规则的GroupId
     * @throws Exception 异常
     */
    void saveSystemRule(String systemRuleDataId, String systemRuleGroupId) throws Exception;

    /**
     * 保存当前的授权规则，使用配置文件中的dataId、groupId
     *
     * @throws Exception 异常
     */
    void saveAuthorityRule() throws Exception;

    /**
     * 保存当前的授权规则，使用指定的dataId、groupId
     *
     * @param authorityRuleDataId 授权规则的DataId
     * @param authorityRuleGroupId 授权规则的GroupId
     * @throws Exception 异常
     */
    void saveAuthorityRule(String authorityRuleDataId, String authorityRuleGroupId) throws Exception;

    /**
     * 保存当前的热点规则，使用配置文件中的dataId、groupId
     *
     * @throws Exception 异常
     */
    void saveParamFlowRule() throws Exception;

    /**
     * 保存当前的热点规则，使用指定的dataId、groupId
     *
     * @param paramFlowRuleDataId 热点规则的DataId
     * @param paramFlowRuleGroupId 热点规则的GroupId
     * @throws Exception 异常
     */
    void saveParamFlowRule(String paramFlowRuleDataId, String paramFlowRuleGroupId) throws Exception;

}
