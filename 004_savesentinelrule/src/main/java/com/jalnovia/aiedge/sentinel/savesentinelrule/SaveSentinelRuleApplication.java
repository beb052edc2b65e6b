/*
 * Starts the rule-saving service through AiedgeRestApplication.start, passing the command-line
 * arguments on.
 */
package com.jalnovia.aiedge.sentinel.savesentinelrule;

import com.jalnovia.aiedge.boot.AiedgeRestApplication;

public class SaveSentinelRuleApplication {

    public static void main(String[] args) {
        AiedgeRestApplication.start(args);
    }
}
