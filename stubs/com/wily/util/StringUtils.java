// Stand-in for the CA APM Introscope agent API, which the agent supplies: a plain replacement written from its callers.
package com.wily.util;

public class StringUtils {
    /** Replaces every literal occurrence of target in text. */
    public static String replace(String text, String target, String replacement) {
        return text.replace(target, replacement);
    }
}
