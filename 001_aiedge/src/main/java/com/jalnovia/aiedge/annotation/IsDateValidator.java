/*
 * Checks that an annotated string parses as a date in the configured format, for fields carrying
 * IsDate. The validation provider calls initialize with the annotation first, storing its required
 * flag, then isValid for each value. Only when required is set does a value reach isDate, which
 * builds one DateFormatter on first use and reuses it for every later check.
 */
package com.jalnovia.aiedge.annotation;

import java.text.ParseException;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.format.datetime.DateFormatter;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
@ConditionalOnClass(ConstraintValidator.class)
public class IsDateValidator implements ConstraintValidator<IsDate, String> {
    private static final Logger log = LoggerFactory.getLogger(IsDateValidator.class);

    /**
     * No default follows the placeholder, unlike most of the sibling validators, so
     * aiedge.validate.dateFormat has to be set for this field to get a value.
     */
    @Value("${aiedge.validate.dateFormat}")
    private String strDateFormat;
    private volatile DateFormatter dateFormat;
    private boolean required = false;

    @Override
    public void initialize(IsDate constraintAnnotation) {
        required = constraintAnnotation.required();
    }

    @Override
    public boolean isValid(String strDate, ConstraintValidatorContext constraintValidatorContext) {
        // Without required, every value passes, null and empty included, and a warning is logged
        // on each call.
        if (required) {
            return isDate(strDate);
        }
        log.warn("Donot need to valid date.");
        return true;
    }

    private boolean isDate(String strDate) {
        // Null and empty strings fail here before any formatter is built.
        if (StringUtils.isEmpty(strDate)) {
            return false;
        }
        if (this.dateFormat == null) {
            synchronized (this.strDateFormat) {
                if (this.dateFormat == null) {
                    dateFormat = new DateFormatter(this.strDateFormat);
                }
            }
        }

        try {
            // Only whether parsing throws matters; the parsed result is discarded. The current
            // thread's locale from LocaleContextHolder decides how locale-dependent parts, such as
            // month names, are read.
            dateFormat.parse(strDate, LocaleContextHolder.getLocale());
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

}
