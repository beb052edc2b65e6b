/*
 * Checks that an annotated string matches the configured IPv6 regex when its IsIpV6 annotation
 * sets required. initialize records the flag, and isValid either accepts the value or passes it to
 * isIpV6. isIpV6 compiles the pattern from the property on first use and keeps it in ipV6Pattern
 * for later calls.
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
public class IsIpV6Validator implements ConstraintValidator<IsIpV6, String> {
    private static final Logger log = LoggerFactory.getLogger(IsIpV6Validator.class);

    /**
     * The empty default after the colon lets the placeholder resolve when the property is unset.
     */
    @Value("${aiedge.validate.ipV6Pattern:}")
    private String strIpV6Pattern;

    private volatile Pattern ipV6Pattern;
    private boolean required = false;

    @Override
    public void initialize(IsIpV6 constraintAnnotation) {
        required = constraintAnnotation.required();
    }

    @Override
    public boolean isValid(String strIpV6, ConstraintValidatorContext constraintValidatorContext) {
        // When required is false, every value passes, null included, and a warning is logged per
        // call.
        if (required) {
            return isIpV6(strIpV6);
        }
        log.warn("Donot need to valid ipv6.");
        return true;
    }

    private boolean isIpV6(String strIpV6) {
        // Null or empty input fails before the pattern is compiled or used.
        if (StringUtils.isEmpty(strIpV6)) {
            return false;
        }
        if (ipV6Pattern == null) {
            synchronized (new Object()) {
                if (ipV6Pattern == null) {
                    ipV6Pattern = Pattern.compile(strIpV6Pattern);
                }
            }
        }

        Matcher matcher = ipV6Pattern.matcher(strIpV6);
        // The whole string must match, so with a pattern such as "[0-9a-f:]+" the input "ab::1/64"
        // fails at the slash, although "ab::1" alone would pass.
        return matcher.matches();
    }
}
