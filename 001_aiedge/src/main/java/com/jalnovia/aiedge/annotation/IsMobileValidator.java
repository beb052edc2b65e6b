/*
 * Checks that an annotated string matches the configured mobile-number regex when its IsMobile
 * annotation sets required. initialize records the flag, and isValid either accepts the value or
 * passes it to isMobile. isMobile compiles the pattern from the property on first use and keeps it
 * in mobilePattern for later calls.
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
public class IsMobileValidator implements ConstraintValidator<IsMobile, String> {
    private static final Logger log = LoggerFactory.getLogger(IsMobileValidator.class);

    /**
     * No default follows the placeholder, so aiedge.validate.mobilePattern has to be set for this
     * field to get a value.
     */
    @Value("${aiedge.validate.mobilePattern}")
    private String strMobilePattern;

    private volatile Pattern mobilePattern;
    private boolean required = false;

    @Override
    public void initialize(IsMobile constraintAnnotation) {
        required = constraintAnnotation.required();
    }

    @Override
    public boolean isValid(String mobile, ConstraintValidatorContext constraintValidatorContext) {
        // When required is false, every value passes, null included, with a warning logged per
        // call.
        if (required) {
            return isMobile(mobile);
        }
        log.warn("Donot need to valid mobile.");
        return true;
    }

    private boolean isMobile(String mobile) {
        // Null or empty input fails before the pattern is compiled or used.
        if (StringUtils.isEmpty(mobile)) {
            return false;
        }
        if (mobilePattern == null) {
            // NOTE: 双重锁，线程安全
            synchronized (strMobilePattern) {
                if (mobilePattern == null){
                    mobilePattern = Pattern.compile(strMobilePattern);
                }
            }
        }
        Matcher matcher = mobilePattern.matcher(mobile);
        // With a pattern such as "1\d{10}", the 10-character "1234567890" fails and the
        // 11-character "12345678901" passes, because matches() needs the whole string to fit.
        return matcher.matches();
    }

}
