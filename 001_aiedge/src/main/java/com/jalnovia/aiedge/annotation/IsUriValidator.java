/*
 * Checks that an annotated string matches the configured URI regex when its IsUri annotation sets
 * required. initialize records the flag, and isValid either accepts the value or passes it to
 * isUri. isUri compiles the pattern from the property on first use and keeps it in uriPattern for
 * later calls.
 */
package com.jalnovia.aiedge.annotation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
@ConditionalOnClass(ConstraintValidator.class)
public class IsUriValidator implements ConstraintValidator<IsUri, String> {
    private static final Logger log = LoggerFactory.getLogger(IsUriValidator.class);

    /**
     * The empty default after the colon lets the placeholder resolve when the property is unset.
     */
    @Value("${aiedge.validate.uriPattern:}")
    private String strUriPattern;

    private volatile Pattern uriPattern;
    private boolean required = false;

    @Override
    public void initialize(IsUri constraintAnnotation) {
        required = constraintAnnotation.required();
    }

    @Override
    public boolean isValid(String strUri, ConstraintValidatorContext constraintValidatorContext) {
        // When required is false, every value passes, null included, and a warning is logged per
        // call.
        if (required) {
            return isUri(strUri);
        }
        log.warn("Donot need to valid uri.");
        return true;
    }

    private boolean isUri(String strUri) {
        // Null or empty input fails before the pattern is compiled or used.
        if (StringUtils.isEmpty(strUri)) {
            return false;
        }
        if (uriPattern == null) {
            synchronized (new Object()) {
                if (uriPattern == null) {
                    uriPattern = Pattern.compile(strUriPattern);
                }
            }
        }
        Matcher matcher = uriPattern.matcher(strUri);
        // The whole string must match: with a pattern such as "[a-z]+:[^ ]+", the input "a:b c"
        // fails because the space and the text after it are not covered.
        return matcher.matches();
    }
}
