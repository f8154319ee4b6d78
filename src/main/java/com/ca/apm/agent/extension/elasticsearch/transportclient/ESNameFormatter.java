/*
 * Builds the final metric name by replacing the {ElasticSearch}, |{index} and {operation}
 * placeholders with the host, index and operation cached by ESDetailsTracer. It then passes the
 * result through the node clamp and, when an index is cached, through the index clamp.
 */
package com.ca.apm.agent.extension.elasticsearch.transportclient;

import com.ca.apm.agent.extension.elasticsearch.transportclient.clamp.ESIndexAndNodeClamp;
import com.ca.apm.agent.extension.elasticsearch.util.ESCache;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.INameFormatter;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.util.StringUtils;
import com.wily.util.feedback.IModuleFeedbackChannel;

public class ESNameFormatter implements INameFormatter {

    private IModuleFeedbackChannel log;

    public ESNameFormatter(IAgent agent) {
        log = agent.IAgent_getModuleFeedback();
    }

    public String INameFormatter_format(String name, InvocationData invocationData) {
        return getFormattedName(name, invocationData);
    }

    private String getFormattedName(String name, InvocationData invocationData) {
        name = StringUtils.replace(name, "{ElasticSearch}", (ESCache.get("host") != null) ? ESCache.get("host").toString() : "ElasticSearch");
        // The leading bar belongs to the placeholder, so with no cached index the whole segment
        // disappears rather than leaving an empty one.
        name = StringUtils.replace(name, "|{index}", (ESCache.get("index") != null) ? "|Indices|" + ESCache.get("index").toString() : "");
        name = StringUtils.replace(name, "{operation}", (ESCache.get("operation") != null) ? ESCache.get("operation").toString() : "Unknown");
        name = ESIndexAndNodeClamp.buildNodeMetricClampValidation(name, log, invocationData);
        // Example: "Elasticsearch on h at 9300|Indices|logs|search" splits into four parts. The
        // index clamp reads parts 0 to 3, so it needs at least that many.
        if (name.split("\\|").length > 1 && ESCache.get("index") != null ) {
            name = ESIndexAndNodeClamp.buildIndexMetricClampValidation(name, log, invocationData);
        }
        return name;
    }
}
