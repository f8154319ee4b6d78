/*
 * Recognizes Elasticsearch transport requests at the start of a traced call and fills the shared
 * ES cache for them. It stores the node's host and port, the operation and, for single-index
 * operations, the index name, then sets the "isRequestCovered" flag. ESNameFormatter reads these
 * cache entries to build metric names. ESBackendTracer and ESMethodThrewErrorReportingTracer trace
 * only while the flag is present. The cache is cleared at the start of every traced call, so
 * values from an earlier request cannot carry into a later one; finishing a trace does nothing
 * here.
 */
package com.ca.apm.agent.extension.elasticsearch.transportclient;

import com.ca.apm.agent.extension.elasticsearch.transportclient.clamp.ESIndexAndNodeClamp;
import com.ca.apm.agent.extension.elasticsearch.util.ESCache;
import com.ca.apm.agent.extension.elasticsearch.util.ESConstants;
import com.ca.apm.agent.extension.elasticsearch.util.RequestType;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.IStackElement;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.trace.ReentrancyLevel;
import com.wily.introscope.agent.trace.cas.ITransactionElement;
import com.wily.introscope.agent.trace.hc2.ASingleInstanceTracerFactoryHC;
import com.wily.introscope.agent.util.ReflectionLookupException;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.properties.AttributeListing;

import java.lang.reflect.InvocationTargetException;

public class ESDetailsTracer extends ASingleInstanceTracerFactoryHC {
    private IModuleFeedbackChannel fModuleFeedback;

    public ESDetailsTracer(IAgent agent, AttributeListing parameters, ProbeIdentification probe, Object sampleTracedObject) {
        super(agent, parameters, probe, sampleTracedObject);
        fModuleFeedback = agent.IAgent_getModuleFeedback();
        // Sets up the index and node clamp before any metric name is formatted; later
        // constructions only replace the agent the clamp stores.
        ESIndexAndNodeClamp.init(agent);
    }

    protected void doOnAbortedTransactionEndTrace(int traceIndex, IStackElement stackElement) {
    }

    public void ITracer_startTrace(int traceIndex, InvocationData invocationData) {
        // Parameter 2 holds the request and parameter 0 the DiscoveryNode; the request's simple
        // class name selects the RequestType.
        Object request = invocationData.getInvocationParameterAsObject(2);
        String requestType = (request != null) ? request.getClass().getSimpleName() : ESConstants.UNKNOWN;

        if (fModuleFeedback.isDebugEnabled(ESConstants.MODULE)) {
            fModuleFeedback.debug(ESConstants.MODULE, "Current Operation: " + requestType);
        }

        if (RequestType.requestToBeConsidered(requestType)) {
            try {
                // Clearing first and putting the flag after the lookups means a failure leaves no
                // flag behind. If the host lookup throws, "isRequestCovered" is never stored and
                // the dependent tracers skip this call.
                ESCache.clear();
                updateHostDetails(invocationData);
                String operation = getOperation(requestType);
                String index = getIndex(request, requestType);
                ESCache.put("index", index);
                ESCache.put("operation", operation);
                ESCache.put("isRequestCovered", true);

                getComponentTracer().addRootParameter("Application Type", "Elasticsearch");

                if (fModuleFeedback.isDebugEnabled(ESConstants.MODULE)) {
                    fModuleFeedback.debug(ESConstants.MODULE, "Details Tracer Thread Name: " + Thread.currentThread().getName() +
                            ", cache size: " + ESCache.get().size());
                }
            } catch (Exception e) {
                if (fModuleFeedback.isDebugEnabled(ESConstants.MODULE)) {
                    fModuleFeedback.debug(ESConstants.MODULE, e.getMessage(), e);
                }
                fModuleFeedback.error(ESConstants.MODULE, "Elasticsearch might be down: " + e.getMessage());
            }
        } else {
            // Unrecognized requests also clear the cache, so the dependent tracers find no flag
            // and stay inactive for this call.
            ESCache.clear();
        }
    }

    /**
     * Reads host and port of the DiscoveryNode passed as the first invocation parameter and caches them.
     * @param invocationData invocation Data object
     * @throws IllegalAccessException if a reflective call is not accessible
     * @throws InvocationTargetException if a reflectively called method throws
     * @throws ReflectionLookupException if a method cannot be looked up
     */
    private void updateHostDetails(InvocationData invocationData) throws IllegalAccessException, InvocationTargetException, ReflectionLookupException {
        //find host details
        Object discoveryNode = invocationData.getInvocationParameterAsObject(0);
        if (discoveryNode != null) {
            Object transportAddress = ReflectionUtils.invokeMethodOnObject(discoveryNode, "getAddress", true, fModuleFeedback);
            // A node whose address is null stores no host entry, and the formatter then falls back
            // to plain "ElasticSearch". A missing node stores the Unknown placeholders instead.
            if (transportAddress != null) {
                Object host = ReflectionUtils.invokeMethodOnObject(transportAddress, "getAddress", true, fModuleFeedback);
                Object port = ReflectionUtils.invokeMethodOnObject(transportAddress, "getPort", true, fModuleFeedback);
                ESCache.put("host", "Elasticsearch on " + castToString(host) + " at " + castToString(port));
            }
        } else {
            ESCache.put("host", "Elasticsearch on Unknown at Unknown");
        }
    }

    public void ITracer_finishTrace(int traceIndex, InvocationData invocationData) {
    }

    private String getOperation(String requestType) {
        return RequestType.getRequestType(requestType).getOperation();
    }

    private String getIndex(Object request, String requestType) {
        // Multi-index operations return null, which makes the formatter drop the "|{index}"
        // segment and skip the index clamp.
        if (!RequestType.getRequestType(requestType).isSingleIndexOp()) {
            return null;
        }

        try {
            // The name is read reflectively through an "index" method. A null request yields "NA",
            // and any lookup failure is logged and yields an empty string.
            return (request != null) ? ReflectionUtils.invokeMethodOnObject(request,
                    "index", true, fModuleFeedback).toString() : "NA";
        } catch (Exception e) {
            fModuleFeedback.error(ESConstants.MODULE, "Error while fetching index name");
            if (fModuleFeedback.isDebugEnabled(ESConstants.MODULE)) {
                fModuleFeedback.debug(ESConstants.MODULE, "Error while fetching index name: " + e.getMessage());
            }
        }
        return "";
    }

    public ReentrancyLevel ITracerFactory_getReentrancyLevel() {
        return ReentrancyLevel.kNone;
    }

    public boolean ITracerFactory_isShutoff() {
        return false;
    }

    @Override
    public void doOnStartTrace(int traceIndex, IStackElement stackElement, ITransactionElement transactionElement) {

    }

    @Override
    public void doOnEndTrace(int traceIndex, IStackElement stackElement, ITransactionElement transactionElement) {

    }

    private String castToString(Object obj) {
        return (obj != null) ? obj.toString() : "Unknown";
    }
}
