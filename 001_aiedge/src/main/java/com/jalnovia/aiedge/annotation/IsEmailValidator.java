/*
 * Checks that an annotated string matches the configured email regex when its IsEmail annotation
 * sets required. initialize stores that flag, and isValid either accepts the value outright or
 * hands it to isEmail. isEmail compiles the pattern from the property on first use and keeps it in
 * emailPattern for later calls.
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
public class IsEmailValidator implements ConstraintValidator<IsEmail, String> {
    private static final Logger log = LoggerFactory.getLogger(IsEmailValidator.class);

    /**
     * The empty default after the colon lets the placeholder resolve when the property is unset.
     */
    @Value("${aiedge.validate.emailPattern:}")
    private String strEmailPattern;

    private volatile Pattern emailPattern;
    private boolean required = false;

    @Override
    public void initialize(IsEmail isEmail) {
        required = isEmail.required();
    }

    @Override
    public boolean isValid(String email, ConstraintValidatorContext constraintValidatorContext) {
        // When required is false, every value is accepted, null included, with a warning logged
        // per call.
        if (required) {
            return isEmail(email);
        }
        log.warn("Donot need to valid email.");
        return true;
    }
    
    private boolean isEmail(String email) {
        // Null or empty input fails before the pattern is compiled or used.
        if (StringUtils.isEmpty(email)) {
            return false;
        }
        if (emailPattern == null) {
            synchronized (new Object()) {
                if (emailPattern == null) {
                    emailPattern = Pattern.compile(strEmailPattern);
                }
            }
        }
        Matcher matcher = emailPattern.matcher(email);
        // matches() needs the whole string to match, so with a pattern such as "[a-z]+@[a-z]+" the
        // input "x@y1" fails, although find() would accept its "x@y" prefix.
        return matcher.matches();
    }
}
