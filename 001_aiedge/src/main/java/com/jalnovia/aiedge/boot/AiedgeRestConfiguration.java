/*
 * Wires the web layer: it scans the aiedge and ipu packages, loads extra Spring MVC XML, places
 * the JMap argument resolver and return value handler ahead of Spring's own, adds a string message
 * converter and registers a JWT token interceptor. The JWT settings come from JwtConfiguration, so
 * turning validation on or off and choosing which paths it covers are both done in configuration.
 */
package com.jalnovia.aiedge.boot;

import com.jalnovia.aiedge.config.JwtConfiguration;
import com.jalnovia.aiedge.interceptor.ValidateTokenInterceptor;
import com.jalnovia.aiedge.method.JMapArgumentResolver;
import com.jalnovia.aiedge.method.JMapReturnValueHandler;
import com.jalnovia.aiedge.util.JwtUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.HandlerMethodReturnValueHandler;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;

@ServletComponentScan(basePackages = {"com.jalnovia.aiedge"})
@ComponentScan(basePackages = {"com.jalnovia.aiedge", "com.ai.ipu"})
@ImportResource(locations = {"classpath:aiedge-spring-mvc.xml"})
@Configuration
@Order(0)
public class AiedgeRestConfiguration implements WebMvcConfigurer {	
	@Autowired
	JMapArgumentResolver mapArgumentResolver;
	
	@Autowired
	JMapReturnValueHandler mapReturnValueHandler;
	
	@Autowired
	StringHttpMessageConverter converter;
	
	@Autowired
	private JwtUtils jwtUtils;
	
	@Autowired
	private JwtConfiguration jwtConfig;

	// The resolver and the handler are put in front of the ones Spring registers, so Spring's Map
	// and @ResponseBody processors do not take JMap parameters and JMap answers first.
	@EventListener
	public void addJMapFirst(ContextRefreshedEvent event) {
		RequestMappingHandlerAdapter adapter = event.getApplicationContext().getBean(RequestMappingHandlerAdapter.class);
		// The current list is copied into a new ArrayList before inserting. setArgumentResolvers
		// then replaces the adapter's whole set, so Spring's own resolvers stay in the list after
		// the JMap resolver.
		List<HandlerMethodArgumentResolver> argumentResolvers = new ArrayList<>(adapter.getArgumentResolvers());
		argumentResolvers.add(0, mapArgumentResolver);
		adapter.setArgumentResolvers(argumentResolvers);
		// The return value handlers go through the same copy, insert at index 0 and replace steps.
		List<HandlerMethodReturnValueHandler> returnValueHandlers = new ArrayList<>(adapter.getReturnValueHandlers());
		returnValueHandlers.add(0, mapReturnValueHandler);
		adapter.setReturnValueHandlers(returnValueHandlers);
	}

	@Override
	public void configureMessageConverters(List<HttpMessageConverter<?>> converters) {
		// Adding a converter here means Spring MVC does not register its default converter list,
		// so the injected string converter is the one this configurer supplies.
		converters.add(converter);
	}
	
	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		// With validation off, no token interceptor is registered and every request passes without
		// a token check.
		if(jwtConfig.isValidate()) {
			List<String> allowUriList = jwtConfig.getAllowUris();
			List<String> excludeUriList = jwtConfig.getExcludeUris();
			// With no allow list, the interceptor covers every path except the excluded patterns.
			// For example, excludes of "/login" check "/orders" but not "/login".
			if(allowUriList == null || allowUriList.size() == 0) {
				registry.addInterceptor(new ValidateTokenInterceptor(jwtUtils, jwtConfig))
				.excludePathPatterns(excludeUriList)
				.order(1);
			}else {
				// With an allow list, only the allowed patterns are checked, minus any that are
				// also excluded.
				registry.addInterceptor(new ValidateTokenInterceptor(jwtUtils, jwtConfig))
				.addPathPatterns(allowUriList)
				.excludePathPatterns(excludeUriList)
				.order(1);
			}
		}
	}
	

}
