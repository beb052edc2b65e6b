/*
 * Checks that an annotated string matches the configured hostname regex when its IsHostname
 * annotation sets required. initialize records the flag before isValid runs, and isValid either
 * accepts the value or passes it to isHostname. isHostname compiles the pattern from the property
 * on first use and keeps it in hostnamePattern for later calls.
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
public class IsHostnameValidator implements ConstraintValidator<IsHostname, String> {
    private static final Logger log = LoggerFactory.getLogger(IsHostnameValidator.class);

    /**
     * The empty default after the colon lets the placeholder resolve when the property is unset.
     */
    @Value("${aiedge.validate.hostnamePattern:}")
    private String strHostnamePattern;

    private volatile Pattern hostnamePattern;
    private boolean required = false;

    @Override
    public void initialize(IsHostname constraintAnnotation) {
        required = constraintAnnotation.required();
    }

    @Override
    public boolean isValid(String strHostname, ConstraintValidatorContext constraintValidatorContext) {
        // When required is false, every value passes, null included, and a warning is logged on
        // each call.
        if (required) {
            return isHostname(strHostname);
        }
        log.warn("Donot need to valid hostname.");
        return true;
    }

    private boolean isHostname(String strHostname) {
        // Null or empty input fails before the pattern is compiled or used.
        if (StringUtils.isEmpty(strHostname)) {
            return false;
        }
        if (hostnamePattern == null) {
            synchronized (new Object()) {
                if (hostnamePattern == null) {
                    hostnamePattern = Pattern.compile(strHostnamePattern);
                }
            }
        }
        Matcher matcher = hostnamePattern.matcher(strHostname);
        // The whole string must match: with a pattern such as "[a-z]{1,3}", "abcd" fails because
        // its four letters exceed the range, even though the prefix "abc" fits.
        return matcher.matches();
    }
}
