// Stand-in for the CA APM Introscope agent API, which the agent supplies: a plain replacement written from its callers.
package com.wily.introscope.agent.trace.hc2;

import com.wily.introscope.agent.AgentStandIn;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.INameFormatter;
import com.wily.introscope.agent.trace.ITracer;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.util.properties.AttributeListing;

import java.util.Map;
import java.util.TreeMap;

/**
 * Names its metric when it starts a call: the probe's metric name through the name formatter that the tracer
 * parameter "nameformatter" names. At finish it reports that name to the agent with the call's trace parameters.
 */
public class BackendTracer implements ITracer {
    protected final AgentStandIn fAgent;
    private final String fMetricName;
    private final INameFormatter fNameFormatter;
    private final ThreadLocal<String> fStartedName = new ThreadLocal<String>();

    public BackendTracer(IAgent agent, AttributeListing parameters, ProbeIdentification probe, Object sampleTracedObject) {
        fAgent = (AgentStandIn) agent;
        fMetricName = probe.getMetricName();
        try {
            fNameFormatter = (INameFormatter) Class.forName(parameters.get("nameformatter"))
                    .getConstructor(IAgent.class).newInstance(agent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot make name formatter " + parameters.get("nameformatter"), e);
        }
    }

    public void ITracer_startTrace(int traceIndex, InvocationData invocationData) {
        fStartedName.set(fNameFormatter.INameFormatter_format(fMetricName, invocationData));
    }

    public void ITracer_finishTrace(int traceIndex, InvocationData invocationData) {
        String name = fStartedName.get();
        fStartedName.remove();
        if (name != null) {
            report(name, invocationData);
        }
    }

    protected void report(String name, InvocationData invocationData) {
        Map<String, Object> parameters = new TreeMap<String, Object>();
        if (invocationData.getParameterCallback() != null) {
            invocationData.getParameterCallback().IInvocationDataParameterCallback_addParameters(invocationData, parameters);
        }
        fAgent.report("backend " + name + (parameters.isEmpty() ? "" : " " + parameters));
    }
}
