// Stand-in for the CA APM Introscope agent API, which the agent supplies: a plain replacement written from its callers.
package com.wily.introscope.agent.trace.hc2;

import com.wily.introscope.agent.AgentStandIn;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.IStackElement;
import com.wily.introscope.agent.trace.ITracer;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.trace.cas.ITransactionElement;
import com.wily.util.properties.AttributeListing;

/** A tracer that is its own factory; the stand-in is its own component tracer too. */
public abstract class ASingleInstanceTracerFactoryHC implements ITracer {
    private final AgentStandIn fAgent;

    public ASingleInstanceTracerFactoryHC(IAgent agent, AttributeListing parameters, ProbeIdentification probe,
                                          Object sampleTracedObject) {
        fAgent = (AgentStandIn) agent;
    }

    protected abstract void doOnStartTrace(int traceIndex, IStackElement stackElement, ITransactionElement transactionElement);

    protected abstract void doOnEndTrace(int traceIndex, IStackElement stackElement, ITransactionElement transactionElement);

    protected abstract void doOnAbortedTransactionEndTrace(int traceIndex, IStackElement stackElement);

    protected ASingleInstanceTracerFactoryHC getComponentTracer() {
        return this;
    }

    /** Records the pair as a parameter of the current transaction. */
    public void addRootParameter(String key, String value) {
        fAgent.report("root parameter " + key + "=" + value);
    }
}
