/*
 * Checks both metric clamps at 1. The class setup makes the one call that takes the only node slot
 * and the only index slot. Each test then sends a call past one clamp and expects its metric under
 * default, with the real path kept as the Actual Path parameter, while the node and index already
 * seen keep their own names. Neither test takes a new slot, so they pass in either order.
 */
package com.ca.apm.agent.extension.elasticsearch;

import org.junit.BeforeClass;
import org.junit.Test;

import static com.ca.apm.agent.extension.elasticsearch.TransportClientTracingTest.ROOT;
import static com.ca.apm.agent.extension.elasticsearch.TransportClientTracingTest.standardErrorOf;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The node and index clamps at 1; the clamp state is static, so this class runs in a JVM of its own. */
public class ClampTest {
    private static TransportClientExample fExample;
    private static String fFirstCallErr;

    @BeforeClass
    public static void firstNodeAndIndex() throws Exception {
        // Set before the example builds its tracers, so settings read through the agent from then
        // on see a clamp of 1.
        System.setProperty("introscope.agent.elasticsearch.node.clamp", "1");
        System.setProperty("introscope.agent.elasticsearch.index.clamp", "1");
        fExample = new TransportClientExample();
        fFirstCallErr = standardErrorOf(() -> fExample.sendRequest("127.0.0.1:9300/IndexRequest/twitter"));
    }

    @Test
    public void newNodePastTheClampGoesUnderDefault() throws Exception {
        assertTrue(fFirstCallErr.contains("[WARN] Elasticsearch node metric clamp of 1 reached"));
        assertEquals(asList(ROOT, "backend Elasticsearch on default|Indices|twitter|insert"
                        + " {Actual Path=Elasticsearch on 127.0.0.2 at 9300|Indices|twitter|insert}"),
                fExample.sendRequest("127.0.0.2:9300/IndexRequest/twitter"));
        assertEquals(asList(ROOT, "backend Elasticsearch on 127.0.0.1 at 9300|searchOperation"),
                fExample.sendRequest("127.0.0.1:9300/SearchRequest"));
    }

    @Test
    public void newIndexPastTheClampGoesUnderDefault() throws Exception {
        String err = standardErrorOf(() -> fExample.sendRequest("127.0.0.1:9300/IndexRequest/facebook"));
        assertTrue(err.contains("[WARN] Elasticsearch index metric clamp of 1 reached"));
        assertEquals(asList(ROOT, "backend Elasticsearch on 127.0.0.1 at 9300|Indices|default|insert"
                        + " {Actual Path=Elasticsearch on 127.0.0.1 at 9300|Indices|facebook|insert}"),
                fExample.fAgent.fReported);
        assertEquals(asList(ROOT, "backend Elasticsearch on 127.0.0.1 at 9300|Indices|twitter|insert"),
                fExample.sendRequest("127.0.0.1:9300/IndexRequest/twitter"));
    }
}
