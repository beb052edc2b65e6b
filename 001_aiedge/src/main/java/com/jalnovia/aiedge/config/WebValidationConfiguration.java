/*
 * Supplies the bean validator used when javax.validation is on the classpath. Its constraint
 * messages come from Spring's MessageSource, and a property switches fail-fast mode.
 */
package com.jalnovia.aiedge.config;

import javax.validation.ValidatorFactory;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.validation.Validator;
import org.springframework.validation.beanvalidation.LocalValidatorFactoryBean;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@Order(1)
@ConditionalOnClass({ValidatorFactory.class})
public class WebValidationConfiguration implements WebMvcConfigurer {

	private MessageSource messageSource;

	// The value is read as text with a default of "false" and passed through unchanged as the
	// validator property.
	@Value("${aiedge.validate.quickValidate:false}")
	private String quickValidate;

	public WebValidationConfiguration(
			MessageSource messageSource) {
		this.messageSource = messageSource;
	}

	@Bean
	public Validator getValidator(){
		LocalValidatorFactoryBean bean=new LocalValidatorFactoryBean();
		// Constraint message keys are resolved through the application's MessageSource, so they
		// can be localized there.
		bean.setValidationMessageSource(messageSource);
		// When this is "true", Hibernate Validator stops at the first constraint violation instead
		// of collecting all of them.
		bean.getValidationPropertyMap().put("hibernate.validator.fail_fast",quickValidate);
		return bean;
	}
}
