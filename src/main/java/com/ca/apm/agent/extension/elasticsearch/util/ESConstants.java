/*
 * Gathers the fixed names and defaults for the Elasticsearch extension. It holds the request class
 * names that RequestType lowercases into its lookup keys, hot property keys for index and node
 * clamps with their integer defaults, metric path separators and a shared feedback Module.
 */
package com.ca.apm.agent.extension.elasticsearch.util;

import com.wily.util.feedback.Module;

public class ESConstants {
    /**
     * Private and empty, so the class is used only through its static constants.
     */
    private ESConstants(){

    }
    public static final String DELETE_REQUEST = "DeleteRequest";
    public static final String INDEX_REQUEST = "IndexRequest";
    public static final String UPDATE_REQUEST = "UpdateRequest";
    public static final String GET_REQUEST = "GetRequest";
    public static final String BULK_REQUEST = "BulkRequest";
    public static final String UNKNOWN = "Unknown";
    public static final String SEARCH_REQUEST = "SearchRequest";
    public static final Module MODULE = new Module("Elasticsearch");
    /**
     * Each clamp key has a matching default of 10 declared below.
     */
    public static final String ES_INDEX_CLAMP_HOTPROPERTY_KEY = "introscope.agent.elasticsearch.index.clamp";
    public static final String ES_NODE_CLAMP_HOTPROPERTY_KEY = "introscope.agent.elasticsearch.node.clamp";
    public static final int ES_INDEX_CLAMP_HOTPROPERTY_KEY_DEFAULT_VAL = 10;
    public static final int ES_NODE_CLAMP_HOTPROPERTY_KEY_DEFAULT_VAL = 10;
    public static final String DEFAULT_NODE_NAME = "Elasticsearch on default";
    public static final String DEFAULT = "default";
    /**
     * The pipe is escaped because String.split takes a regular expression, where a bare "|" would
     * match the empty string and split between every character. METRIC_DELIMITER is the unescaped
     * form of the same separator.
     */
    public static final String METRIC_SPLITTER = "\\|";
    public static final String METRIC_DELIMITER = "|";
    public static final String HOST = "host";
    public static final String INDEX = "index";
    public static final String OPERATION = "operation";
    public static final String IS_REQUEST_COVERED = "isRequestCovered";
    public static final String BULK_OPERATION = "batchOperation";
    public static final String SEARCH_OPERATION = "searchOperation";
    public static final String ACTUAL_PATH = "Actual Path";
}
