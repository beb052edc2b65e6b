/*
 * Shows a coded exception subclass: getMessagesConfig names the demo-abstract bundle from which
 * the base class takes the text for each code and its arguments.
 */
package com.jalnovia.aiedge.demo;

import com.jalnovia.aiedge.basic.util.AiedgeAbstractException;

/**
 * A service's own coded exception, its texts in demo-abstract.properties.
 */
public class DemoAbstractException extends AiedgeAbstractException {
    private static final long serialVersionUID = 1L;

    public DemoAbstractException(String code, String... matcher) {
        super(code, matcher);
    }

    @Override
    protected String getMessagesConfig() {
        return "demo-abstract";
    }
}
