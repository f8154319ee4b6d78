// Stand-in for the CA APM Introscope agent API, which the agent supplies: a plain replacement written from its callers.
package com.wily.introscope.agent.trace.hc2;

import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.util.properties.AttributeListing;

/** Names its metric as {@link BackendTracer} does; at finish it reports an error under that name if the call threw. */
public class MethodThrewErrorReportingTracer extends BackendTracer {
    public MethodThrewErrorReportingTracer(IAgent agent, AttributeListing parameters, ProbeIdentification probe,
                                           Object sampleTracedObject) {
        super(agent, parameters, probe, sampleTracedObject);
    }

    protected void report(String name, InvocationData invocationData) {
        if (invocationData.getThrown() != null) {
            fAgent.report("error " + name + ": " + invocationData.getThrown());
        }
    }
}
