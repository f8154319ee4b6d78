/*
 * Maps Elasticsearch request class names, ignoring case, to an operation label and a flag for
 * whether the request targets a single index. A static map, keyed by each constant's lowercased
 * ESConstants name, backs both lookups. requestToBeConsidered tests membership, and getRequestType
 * returns the constant or null.
 */
package com.ca.apm.agent.extension.elasticsearch.util;

import java.util.HashMap;
import java.util.Map;

public enum RequestType {
    INDEX_REQUEST(ESConstants.INDEX_REQUEST.toLowerCase(), "insert", true),
    DELETE_REQUEST(ESConstants.DELETE_REQUEST.toLowerCase(), "delete", true),
    UPDATE_REQUEST(ESConstants.UPDATE_REQUEST.toLowerCase(), "update", true),
    GET_REQUEST(ESConstants.GET_REQUEST.toLowerCase(), "get", true),
    /**
     * Bulk and search take their operation names from ESConstants rather than a verb and are
     * marked as not single-index.
     */
    BULK_REQUEST(ESConstants.BULK_REQUEST.toLowerCase(), ESConstants.BULK_OPERATION, false),
    SEARCH_REQUEST(ESConstants.SEARCH_REQUEST.toLowerCase(), ESConstants.SEARCH_OPERATION, false);

    String requestName;
    String operation;
    Boolean isSingleIndexOp;
    protected static final Map<String, RequestType> NAME_TO_TYPE_MAP;

    static {
        // The static block runs after every constant is constructed, so values() is complete here.
        NAME_TO_TYPE_MAP = new HashMap<>();
        for (RequestType requestType : values()) {
            NAME_TO_TYPE_MAP.put(requestType.requestName, requestType);
        }
    }

    RequestType(String requestName, String operation, Boolean isSingleIndexOperation) {
        this.requestName = requestName;
        this.operation = operation;
        this.isSingleIndexOp = isSingleIndexOperation;
    }

    /**
     * Lowercases the argument, so "IndexRequest" and "INDEXREQUEST" both give INDEX_REQUEST. An
     * unknown name gives null, and a null argument throws NullPointerException.
     */
    public static RequestType getRequestType(String requestType) {
        if (NAME_TO_TYPE_MAP.containsKey(requestType.toLowerCase()))
            return NAME_TO_TYPE_MAP.get(requestType.toLowerCase());
        return null;
    }

    public static boolean requestToBeConsidered(String requestType) {
        return NAME_TO_TYPE_MAP.containsKey(requestType.toLowerCase());
    }

    public String getOperation() {
        return operation;
    }

    /**
     * Unboxes the Boolean field, which every constant sets to a non-null value.
     */
    public boolean isSingleIndexOp() {
        return isSingleIndexOp;
    }
}
