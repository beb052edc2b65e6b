/*
 * Exposes five HTTP endpoints under /sentinel, one per Sentinel rule type, each accepting GET or
 * POST. Every endpoint builds a parameter map with CommonUtil.getParameter from the request and
 * the optional JSON body, then calls the matching save method on AiedgeSentinelService. It uses
 * the two-argument form when both dataId and groupId are present, and otherwise the no-argument
 * form that falls back to configured values. A fixed success message is returned as JSON only when
 * the save call returns normally; any exception from the service propagates out of the handler
 * unchanged.
 */
package com.jalnovia.aiedge.sentinel.savesentinelrule.controller;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.jalnovia.aiedge.data.JMap;
import com.jalnovia.aiedge.data.impl.JsonMap;
import com.jalnovia.aiedge.util.CommonUtil;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.aiedge.sentinel.savesentinelrule.service.impl.AiedgeSentinelService;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/sentinel")
public class AiedgeSentinelController {

    /**
     * Debug output logs the full parameter map and the response JSON for every request.
     */
    private static final transient ILogger LOGGER = IpuLoggerFactory.createLogger(AiedgeSentinelController.class);

    @Autowired
    private AiedgeSentinelService sentinelService;

    /**
     * 保存流控规则
     *
     * @param request servlet请求
     * @param jsonData post请求体
     * @return 保存结果
     * @throws Exception 异常
     */
    @ResponseBody
    @RequestMapping(value = "/saveFlowRule", method = {RequestMethod.GET, RequestMethod.POST})
    public JMap saveFlowRule(HttpServletRequest request,
                                  @RequestBody(required = false) JSONObject jsonData) throws Exception {
        // The body is optional, so a plain GET reaches here with jsonData null; getParameter is
        // handed both the request and the body.
        Map<String, Object> param = CommonUtil.getParameter(request, jsonData);
        LOGGER.debug("input param :" + param.toString());

        JMap map = new JsonMap();
        // Both keys must be present to be used; if only one is sent, it is ignored and the
        // configured prefix and groupId are used instead. Present values go through toString, so a
        // blank string still reaches the service and is rejected there.
        if(param.get("dataId") != null && param.get("groupId") != null){
            sentinelService.saveFlowRule(param.get("dataId").toString(), param.get("groupId").toString());
        }else{
            sentinelService.saveFlowRule();
        }
        // Reached only if the save call did not throw; failures surface as exceptions rather than
        // as a result entry.
        map.put("result", "保存流控规则成功！");
        LOGGER.debug("return :" + map.toJSONString());
        return map;

    }

    /**
     * 保存系统规则
     *
     * @param request servlet请求
     * @param jsonData post请求体
     * @return 保存结果
     * @throws Exception 异常
     */
    @ResponseBody
    @RequestMapping(value = "/saveSystemRule", method = {RequestMethod.GET, RequestMethod.POST})
    public JMap saveSystemRule(HttpServletRequest request,
                                     @RequestBody(required = false) JSONObject jsonData) throws Exception {
        Map<String, Object> param = CommonUtil.getParameter(request, jsonData);
        LOGGER.debug("input param :" + param.toString());

        JMap map = new JsonMap();
        // Same dispatch as saveFlowRule: an explicit pair targets that dataId directly, while the
        // fallback derives a dataId ending in -sentinel-system.
        if(param.get("dataId") != null && param.get("groupId") != null){
            sentinelService.saveSystemRule(param.get("dataId").toString(), param.get("groupId").toString());
        }else{
            sentinelService.saveSystemRule();
        }
        map.put("result", "保存系统规则成功！");
        LOGGER.debug("return :" + map.toJSONString());
        return map;

    }

    /**
     * 保存热点规则
     *
     * @param request servlet请求
     * @param jsonData post请求体
     * @return 保存结果
     * @throws Exception 异常
     */
    @ResponseBody
    @RequestMapping(value = "/saveParamFlowRule", method = {RequestMethod.GET, RequestMethod.POST})
    public JMap saveParamFlowRule(HttpServletRequest request,
                                        @RequestBody(required = false) JSONObject jsonData) throws Exception {
        Map<String, Object> param = CommonUtil.getParameter(request, jsonData);
        LOGGER.debug("input param :" + param.toString());

        JMap map = new JsonMap();
        // The fallback here derives a dataId ending in -sentinel-param from the configured prefix.
        if(param.get("dataId") != null && param.get("groupId") != null){
            sentinelService.saveParamFlowRule(param.get("dataId").toString(), param.get("groupId").toString());
        }else{
            sentinelService.saveParamFlowRule();
        }
        map.put("result", "保存热点规则成功！");
        LOGGER.debug("return :" + map.toJSONString());
        return map;

    }

    /**
     * 保存熔断降级规则
     *
     * @param request servlet请求
     * @param jsonData post请求体
     * @return 保存结果
     * @throws Exception 异常
     */
    @ResponseBody
    @RequestMapping(value = "/saveDegradeRule", method = {RequestMethod.GET, RequestMethod.POST})
    public JMap saveDegradeRule(HttpServletRequest request,
                                      @RequestBody(required = false) JSONObject jsonData) throws Exception {
        Map<String, Object> param = CommonUtil.getParameter(request, jsonData);
        LOGGER.debug("input param :" + param.toString());

        JMap map = new JsonMap();
        // The fallback derives a dataId ending in -sentinel-degrade; a lone dataId or groupId is
        // ignored, as in the other handlers.
        if(param.get("dataId") != null && param.get("groupId") != null){
            sentinelService.saveDegradeRule(param.get("dataId").toString(), param.get("groupId").toString());
        }else{
            sentinelService.saveDegradeRule();
        }
        map.put("result", "保存熔断降级规则成功！");
        LOGGER.debug("return :" + map.toJSONString());
        return map;

    }

    /**
     * 保存授权规则
     *
     * @param request servlet请求
     * @param jsonData post请求体
     * @return 保存结果
     * @throws Exception 异常
     */
    @ResponseBody
    @RequestMapping(value = "/saveAuthorityRule", method = {RequestMethod.GET, RequestMethod.POST})
    public JMap saveAuthorityRule(HttpServletRequest request,
                                        @RequestBody(required = false) JSONObject jsonData) throws Exception {
        Map<String, Object> param = CommonUtil.getParameter(request, jsonData);
        LOGGER.debug("input param :" + param.toString());

        JMap map = new JsonMap();
        // The fallback derives a dataId ending in -sentinel-authority; with an explicit pair the
        // dataId is used as given, with no suffix added.
        if(param.get("dataId") != null && param.get("groupId") != null){
            sentinelService.saveAuthorityRule(param.get("dataId").toString(), param.get("groupId").toString());
        }else{
            sentinelService.saveAuthorityRule();
        }
        map.put("result", "保存授权规则成功！");
        LOGGER.debug("return :" + map.toJSONString());
        return map;

    }

}
