/*
 * Test controller whose handlers mostly echo the JMap parameter the framework fills, so tests can
 * observe request binding, @IsEmail validation of bodies, bound forms and parameters, error codes
 * from AiedgeUtility and AiedgeException, and token handling. It also records the application
 * context it is created in, so tests can read the environment and close the context.
 */
package com.jalnovia.aiedge.demo;

import com.jalnovia.aiedge.annotation.IgnoreToken;
import com.jalnovia.aiedge.annotation.IsEmail;
import com.jalnovia.aiedge.basic.util.AiedgeException;
import com.jalnovia.aiedge.basic.util.AiedgeUtility;
import com.jalnovia.aiedge.data.JMap;

import javax.validation.Valid;

import lombok.Data;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * A controller as a service on the framework writes one; the tests call it through the framework.
 */
@Controller
@Validated
public class DemoController implements ApplicationContextAware {
    private static ConfigurableApplicationContext lastContext;

    public static ConfigurableApplicationContext lastContext() {
        return lastContext;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        // The cast relies on the context being a ConfigurableApplicationContext, as a Spring Boot
        // web application's is; each new context replaces the earlier one.
        lastContext = (ConfigurableApplicationContext) applicationContext;
    }

    @Data
    public static class DemoForm {
        @IsEmail
        private String email;
    }

    @ResponseBody
    @RequestMapping("/demo/echo")
    public JMap echo(JMap param) {
        return param;
    }

    @ResponseBody
    @GetMapping("/demo/get")
    public JMap get(@RequestParam String name, JMap param) {
        return param;
    }

    @ResponseBody
    @PostMapping("/demo/form")
    public JMap form(@Valid @RequestBody DemoForm form, JMap param) {
        return param;
    }

    @ResponseBody
    @GetMapping("/demo/bind")
    public JMap bind(@Valid DemoForm form, JMap param) {
        return param;
    }

    @ResponseBody
    @GetMapping("/demo/check")
    public JMap check(@IsEmail @RequestParam String email, @RequestParam int n, JMap param) {
        return param;
    }

    @ResponseBody
    @RequestMapping("/demo/platform")
    public JMap platform(JMap param) {
        // The result of errorCode is unused; the tests expect it to throw for the given code.
        AiedgeUtility.errorCode(param.getString("code"), param.getString("who"));
        return param;
    }

    @ResponseBody
    @RequestMapping("/demo/business")
    public JMap business(JMap param) throws AiedgeException {
        throw new AiedgeException(param.getString("code"));
    }

    @IgnoreToken
    @ResponseBody
    @RequestMapping("/demo/ignored")
    public JMap ignored(JMap param) {
        return param;
    }

    /**
     * One handler serves both paths, inside and outside /demo.
     */
    @ResponseBody
    @RequestMapping({"/demo/open", "/other/echo"})
    public JMap open(JMap param) {
        return param;
    }
}
