// Stand-in for the CA APM Introscope agent API, which the agent supplies: a plain replacement written from its callers.
package com.wily.introscope.agent.trace;

/** What the agent calls around each traced call: start before it, finish after it. */
public interface ITracer {
    void ITracer_startTrace(int traceIndex, InvocationData invocationData);

    void ITracer_finishTrace(int traceIndex, InvocationData invocationData);
}
