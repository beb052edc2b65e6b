/*
 * Checks that an annotated string matches the configured IPv4 regex when its IsIpV4 annotation
 * sets required. initialize records the flag, and isValid either accepts the value or passes it to
 * isIpV4. isIpV4 compiles the pattern from the property on first use and keeps it in ipV4Pattern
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
public class IsIpV4Validator implements ConstraintValidator<IsIpV4, String> {
    private static final Logger log = LoggerFactory.getLogger(IsIpV4Validator.class);

    /**
     * The empty default after the colon lets the placeholder resolve when the property is unset.
     */
    @Value("${aiedge.validate.ipV4Pattern:}")
    private String strIpV4Pattern;

    private volatile Pattern ipV4Pattern;
    private boolean required = false;

    @Override
    public void initialize(IsIpV4 constraintAnnotation) {
        required = constraintAnnotation.required();
    }

    @Override
    public boolean isValid(String strIpV4, ConstraintValidatorContext constraintValidatorContext) {
        // When required is false, every value passes, null included, with a warning logged per
        // call.
        if (required) {
            return isIpV4(strIpV4);
        }
        log.warn("Donot need to valid ipv4.");
        return true;
    }

    private boolean isIpV4(String strIpV4) {
        // Null or empty input fails before the pattern is compiled or used.
        if (StringUtils.isEmpty(strIpV4)) {
            return false;
        }
        if (ipV4Pattern == null) {
            synchronized (new Object()) {
                if (ipV4Pattern == null) {
                    ipV4Pattern = Pattern.compile(strIpV4Pattern);
                }
            }
        }

        Matcher matcher = ipV4Pattern.matcher(strIpV4);
        // matches() anchors at both ends, so with a pattern such as "\d{1,3}(\.\d{1,3}){3}" the
        // input "1.2.3.4.5" fails, because ".5" is left over after four groups.
        return matcher.matches();
    }

}
