/*
 * Caps how many distinct node names, and how many distinct index names per node, may appear in
 * Elasticsearch metric names, and redirects names beyond a cap to default placeholders. Both caps
 * are hot configuration properties registered by the first init call; their set callbacks update
 * the static clamp values. Seen names are kept in static concurrent maps shared by all callers.
 * Nodes are counted with the agent's guaranteed counter and indices by scanning the index map.
 * When a name is clamped, the unclamped name is stored as the "Actual Path" invocation value,
 * which ESBackendTracer reports as a parameter.
 */
package com.ca.apm.agent.extension.elasticsearch.transportclient.clamp;

import com.ca.apm.agent.extension.elasticsearch.util.ESConstants;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.util.adt.IGuaranteedCounter;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.properties.hot.ConfigurationManager;
import com.wily.util.properties.hot.IntegerConfigurationProperty;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ESIndexAndNodeClamp {

    /**
     * Keys are "node|Indices|index" prefixes; the values are unused empty strings.
     */
    private final static ConcurrentMap<String, String> indexNames = new ConcurrentHashMap<String, String>();
    /**
     * Keys are the node segments of metric names; the values are unused.
     */
    private final static ConcurrentMap<String, String> nodeNames = new ConcurrentHashMap<String, String>();
    private static IAgent fAgent;
    private static boolean initialized = false;
    private static int indexClampValue;
    private static int nodeClampValue;
    private static IGuaranteedCounter fNodeCounter;

    private ESIndexAndNodeClamp() {
    }

    private static void setIndexClampValue(int indexClampValue) {
        ESIndexAndNodeClamp.indexClampValue = indexClampValue;
        if (fAgent.IAgent_getModuleFeedback().isDebugEnabled(ESConstants.MODULE)) {
            fAgent.IAgent_getModuleFeedback().debug(ESConstants.MODULE, "Elasticsearch index metric clamp value set at: " +
                    indexClampValue);
        }
    }

    private static void setNodeClampValue(int nodeClampValue) {
        ESIndexAndNodeClamp.nodeClampValue = nodeClampValue;
        if (fAgent.IAgent_getModuleFeedback().isDebugEnabled(ESConstants.MODULE)) {
            fAgent.IAgent_getModuleFeedback().debug(ESConstants.MODULE, "Elasticsearch node metric clamp value set at: " +
                    nodeClampValue);
        }
    }

    /**
     * Every call replaces the stored agent, but the counter and the properties are set up only on
     * the first call.
     */
    public static void init(IAgent agent) {
        fAgent = agent;
        if (!initialized) {
            fNodeCounter = agent.IAgent_getGuaranteedCounter();
            initialize();
            initialized = true;
        }
    }

    private static void initialize() {
        ConfigurationManager configManager = fAgent.IAgent_getConfigurationManager();
        IntegerConfigurationProperty elasticsearchIndexClampProperty = new IntegerConfigurationProperty(
                ESConstants.ES_INDEX_CLAMP_HOTPROPERTY_KEY,
                ESConstants.ES_INDEX_CLAMP_HOTPROPERTY_KEY_DEFAULT_VAL,
                "Metric clamp for number of indices for Elasticsearch",
                "",
                true,
                true,
                fAgent.IAgent_getModuleFeedback(),
                ESConstants.MODULE,
                fAgent.IAgent_getStringLocalizer()) {

            // Pushes each value given to the property into the static clamp; a negative value
            // turns index clamping off in indexClampingRequired.
            public void set(Object newIndexClampValue) {
                setIndexClampValue((Integer) newIndexClampValue);
            }
        };

        IntegerConfigurationProperty elasticsearchNodeClampProperty = new IntegerConfigurationProperty(
                ESConstants.ES_NODE_CLAMP_HOTPROPERTY_KEY,
                ESConstants.ES_NODE_CLAMP_HOTPROPERTY_KEY_DEFAULT_VAL,
                "Metric clamp for number of nodes for Elasticsearch",
                "",
                true,
                true,
                fAgent.IAgent_getModuleFeedback(),
                ESConstants.MODULE,
                fAgent.IAgent_getStringLocalizer()) {

            public void set(Object newNodeClampValue) {
                setNodeClampValue((Integer) newNodeClampValue);
            }
        };

        configManager.add(elasticsearchIndexClampProperty, true);
        configManager.add(elasticsearchNodeClampProperty, true);
    }

    public static String buildIndexMetricClampValidation(String indexMetricName, IModuleFeedbackChannel log, InvocationData invocationData) {
        String nodeName = indexMetricName.split("\\|")[0];
        String indices = indexMetricName.split("\\|")[1];
        String indexName = indexMetricName.split("\\|")[2];
        String methodName = indexMetricName.split("\\|")[3];
        // The key is the first three segments, e.g. "Elasticsearch on h at 9300|Indices|logs". A
        // known key returns those three plus the method part, so any segments after the fourth are
        // dropped.
        String newIndexName = nodeName + "|" + indices + "|" + indexName;
        //we have a match. The index already exists in the index metric cache.
        if (indexNames.containsKey(newIndexName)) {
            return newIndexName + "|" + methodName;
        }
        //if there is no match and the clamp is reached we will rebuild the string without the index name and replace it with the default value
        else if (indexClampingRequired(log, nodeName)) {
            // Stored only if absent, because the formatter runs the node clamp first. When both
            // clamps apply, the path saved there, still holding the real node and index, is kept.
            if( invocationData.get("Actual Path") == null){
                invocationData.put("Actual Path", indexMetricName);
            }
            return nodeName + "|" + indices + "|" + ESConstants.DEFAULT + "|" + methodName;
        }
        //the cache is not full and the current value does not exist so we are going to add to the cache.
        else {
            // A new index is admitted by recording it, and the name passes through unchanged.
            indexNames.putIfAbsent(newIndexName, "");
        }
        return indexMetricName;
    }

    public static String buildNodeMetricClampValidation(String nodeMetricName, IModuleFeedbackChannel log, InvocationData invocationData) {
        String[] metricPathSplit = nodeMetricName.split("\\|");
        int metricPathLength = metricPathSplit.length;
        String nodeName = metricPathSplit[0];
        String postNodeName = "";

        // postNodeName is everything after the first bar, e.g. "Indices|logs|search"; a
        // single-segment name leaves it empty.
        if (metricPathLength > 1)
            postNodeName = nodeMetricName.substring(nodeMetricName.indexOf('|') + 1);

        if (nodeNames.containsKey(nodeName)) {
            return nodeMetricName;
        } else if (nodeClampingRequired(log)) {
            if( invocationData.get("Actual Path") == null){
                invocationData.put("Actual Path", nodeMetricName);
            }
            if (metricPathLength > 1) {
                return ESConstants.DEFAULT_NODE_NAME + "|" + postNodeName;
            } else {
                return ESConstants.DEFAULT_NODE_NAME;
            }
        } else {
            // If another caller recorded the same node between the containsKey check and here, the
            // counter step taken in nodeClampingRequired is undone, so the node is counted once.
            if (nodeNames.putIfAbsent(nodeName, "") != null) {
                fNodeCounter.prev();
            }
            return nodeMetricName;
        }
    }

    private static boolean nodeClampingRequired(IModuleFeedbackChannel log) {
        // A negative clamp disables node clamping without advancing the counter.
        if (nodeClampValue >= 0) {
            int nodeCount = fNodeCounter.next();
            if (nodeCount >= nodeClampValue) {
                // A counter value equal to the clamp still admits the node and logs a warning;
                // larger values are stepped back and clamped. Example with a clamp of 3: a value
                // of 3 admits the node and warns, while a value of 4 is undone and the name goes
                // to the default node.
                if (nodeCount == nodeClampValue) {
                    log.warn("Elasticsearch node metric clamp of " + nodeClampValue + " reached, metrics for new queues will not be created. " +
                            "All new queues will be reported under default node. " +
                            "If you wish to increase the clamp value, change the property -" + ESConstants.ES_NODE_CLAMP_HOTPROPERTY_KEY);
                    return false;
                }
                fNodeCounter.prev();
                return true;
            }
        }
        return false;
    }

    private static boolean indexClampingRequired(IModuleFeedbackChannel log, String nodeName) {
        int indexCount = 0;

        if (indexClampValue >= 0) {
            // Counts only indices whose node segment matches nodeName, ignoring case, so each node
            // has its own allowance; the scan splits every cached key on each call.
            for(Map.Entry<String,String> m : indexNames.entrySet()) {
                if( (m.getKey().split("\\|")[0]).equalsIgnoreCase(nodeName) )
                    indexCount++;
            }

            // A clamp of 0 clamps every new index. Unlike the node clamp, this warning is logged
            // on every clamped call.
            if (indexCount >= indexClampValue) {
                log.warn("Elasticsearch index metric clamp of " + indexClampValue + " reached, metrics for new queues will not be created. " +
                        "All new queues will be reported under default node. " +
                        "If you wish to increase the clamp value, change the property -" + ESConstants.ES_INDEX_CLAMP_HOTPROPERTY_KEY);
                return true;
            }
        }
        return false;
    }
}
