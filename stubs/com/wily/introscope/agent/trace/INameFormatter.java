// Stand-in for the CA APM Introscope agent API, which the agent supplies: a plain replacement written from its callers.
package com.wily.introscope.agent.trace;

public interface INameFormatter {
    String INameFormatter_format(String name, InvocationData invocationData);
}
