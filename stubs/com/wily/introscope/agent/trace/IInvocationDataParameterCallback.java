// Stand-in for the CA APM Introscope agent API, which the agent supplies: a plain replacement written from its callers.
package com.wily.introscope.agent.trace;

import java.util.Map;

public interface IInvocationDataParameterCallback {
    void IInvocationDataParameterCallback_addParameters(InvocationData invocationData, Map outMap);
}
