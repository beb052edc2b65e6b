/*
 * Resolves message text for a result code from Spring's MessageSource in the locale bound to the
 * current thread. On any lookup failure it logs the error and returns an empty string instead of
 * throwing.
 */
package com.jalnovia.aiedge.util;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

/**
 * Looks up internationalized messages by result code.
 */
@Component
public class MessageUtil {
    static private final Logger log = LoggerFactory.getLogger(MessageUtil.class);
    @Autowired
    private MessageSource messageSource;

    public String getGreetingMessage(String resultCode) {
        try {
            return messageSource.getMessage(resultCode, null, LocaleContextHolder.getLocale());
        } catch (Throwable t) {
            // Only an exact zh_CN locale gets the Chinese log text; plain zh or zh_TW falls to
            // English.
            if (LocaleContextHolder.getLocale().equals(Locale.CHINA)) {
                log.error("没有在国际化配置文件中找到[" + resultCode + "]." + t.getMessage());
            } else {
                log.error("Could not find [" + resultCode + "] in I18n properties." + t.getMessage());
            }
            return "";
        }
    }

}
