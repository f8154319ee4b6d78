/*
 * Wraps the agent's backend tracer so that it starts and finishes traces only while the shared ES
 * cache holds the "isRequestCovered" flag. ESDetailsTracer sets that flag when it recognizes an
 * Elasticsearch request and clears the cache otherwise. When a trace starts, this tracer registers
 * itself as the parameter callback. That way the "Actual Path" value, which the clamp code stores
 * for clamped metric names, is copied into the reported parameters.
 */
package com.ca.apm.agent.extension.elasticsearch.transportclient;

import com.ca.apm.agent.extension.elasticsearch.util.ESCache;
import com.ca.apm.agent.extension.elasticsearch.util.ESConstants;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.IInvocationDataParameterCallback;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.trace.hc2.BackendTracer;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.properties.AttributeListing;

import java.util.Map;

public class ESBackendTracer extends BackendTracer implements IInvocationDataParameterCallback {
    private IModuleFeedbackChannel fModuleFeedback;

    public ESBackendTracer(IAgent agent, AttributeListing parameters, ProbeIdentification probe, Object sampleTracedObject) {
        super(agent, parameters, probe, sampleTracedObject);
        fModuleFeedback = agent.IAgent_getModuleFeedback();
    }

    public void ITracer_startTrace(int traceIndex, InvocationData invocationData) {
        if (requestToBeConsidered()) {
            super.ITracer_startTrace(traceIndex, invocationData);
            // The callback is registered only for covered requests, after the parent start, so
            // uncovered calls never get an Actual Path parameter from here.
            invocationData.setParameterCallback(this);
        }
    }

    public void ITracer_finishTrace(int traceIndex, InvocationData invocationData) {
        if (requestToBeConsidered()) {
            super.ITracer_finishTrace(traceIndex, invocationData);
        }
    }

    /**
     * Only the presence of the flag counts; its value is never read. The debug message is the only
     * side effect.
     */
    private boolean requestToBeConsidered() {
        if (fModuleFeedback.isDebugEnabled(ESConstants.MODULE)) {
            fModuleFeedback.debug(ESConstants.MODULE, "Backend Tracer Thread Name: " + Thread.currentThread().getName() +
                    ", cache size: " + ESCache.get().size());
        }

        //Check whether the current request is part of series of Elasticsearch operations
        return ESCache.get("isRequestCovered") != null;
    }

    public void IInvocationDataParameterCallback_addParameters(InvocationData invocationData, Map outMap) {
        Object actualPath = invocationData.get("Actual Path");

        // Actual Path is set only when a node or index name was clamped, so unclamped traces add
        // nothing to the map.
        if (null != actualPath) {
            outMap.put("Actual Path", actualPath);
        }
    }
}
