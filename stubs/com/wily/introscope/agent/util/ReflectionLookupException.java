// Stand-in for the CA APM Introscope agent API, which the agent supplies: a plain replacement written from its callers.
package com.wily.introscope.agent.util;

public class ReflectionLookupException extends Exception {
    public ReflectionLookupException(String message) {
        super(message);
    }
}
