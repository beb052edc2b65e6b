/*
 * Declares a Bean Validation constraint that hands date checks of the annotated field, method,
 * parameter or annotation to IsDateValidator at runtime. The required flag, true by default, is
 * available to the validator; groups and payload are members Bean Validation requires.
 */
package com.jalnovia.aiedge.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * 校验字符串是否为有效的日期，规则见IsDateValidator
 */
@Documented
@Constraint(validatedBy = IsDateValidator.class)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface IsDate {
    boolean required() default true;

    String message() default "不是有效的日期";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
