/*
 * Runs calls through the tracers with no clamp properties set and checks what the agent reports,
 * what the per-thread ESCache holds afterwards and what the agent printed to standard error. JUnit
 * makes a new instance, and so new tracers, for each test, but nothing here clears ESCache between
 * tests on the same thread.
 */
package com.ca.apm.agent.extension.elasticsearch;

import com.ca.apm.agent.extension.elasticsearch.util.ESCache;
import org.elasticsearch.action.get.GetRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.Callable;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Tracing with the default clamps, through the tracers as the PBD joins them. */
public class TransportClientTracingTest {
    /**
     * In every expected list here a traced call reports this line first; ClampTest uses it too.
     */
    static final String ROOT = "root parameter Application Type=Elasticsearch";
    private final TransportClientExample fExample;

    public TransportClientTracingTest() throws Exception {
        fExample = new TransportClientExample();
    }

    @Test
    public void capturesNodeOperationAndIndex() throws Exception {
        assertTrue(fExample.sendRequest("127.0.0.1:9300/IndexRequest/twitter").contains(ROOT));
        assertEquals("Elasticsearch on 127.0.0.1 at 9300", ESCache.get("host"));
        assertEquals("insert", ESCache.get("operation"));
        assertEquals("twitter", ESCache.get("index"));
    }

    @Test
    public void captureFailuresAreLogged() throws Exception {
        String err = standardErrorOf(() -> {
            // A plain String is not a usable node, so the call reports nothing and the "might be
            // down" error is printed.
            assertEquals(emptyList(), fExample.sendRequest("a node without an address", new IndexRequest("twitter"), null));
            // An IndexRequest with no index still reports, with an empty index segment, after the
            // index name error.
            assertEquals(asList(ROOT, "backend Elasticsearch on 127.0.0.1 at 9300|Indices||insert"),
                    fExample.sendRequest("127.0.0.1:9300/IndexRequest"));
            return null;
        });
        assertTrue(err.contains("[ERROR] [Elasticsearch] Elasticsearch might be down: "));
        assertTrue(err.contains("[ERROR] [Elasticsearch] Error while fetching index name"));
    }

    /** What the agent stand-in's feedback printed while the calls ran. */
    static String standardErrorOf(Callable<?> calls) throws Exception {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream systemErr = System.err;
        // Autoflush puts each println in the buffer at once; the finally restores the real stream
        // even if a call or assertion throws.
        System.setErr(new PrintStream(err, true));
        try {
            calls.call();
        } finally {
            System.setErr(systemErr);
        }
        return err.toString();
    }

    @Test
    public void namesBackendMetrics() throws Exception {
        assertEquals(asList(ROOT, "backend Elasticsearch on 127.0.0.1 at 9300|Indices|twitter|delete"),
                fExample.sendRequest("127.0.0.1:9300/DeleteRequest/twitter"));
        // A search is named by operation only, with no Indices segment, even when the request has
        // an index.
        assertEquals(asList(ROOT, "backend Elasticsearch on 127.0.0.1 at 9300|searchOperation"),
                fExample.sendRequest("127.0.0.1:9300/SearchRequest/twitter"));
        // With no node, both host and port read Unknown.
        assertEquals(asList(ROOT, "backend Elasticsearch on Unknown at Unknown|Indices|twitter|get"),
                fExample.sendRequest(null, new GetRequest("twitter"), null));
    }

    @Test
    public void tracesOnlyCapturedCalls() throws Exception {
        // A captured call goes first so the cache is not empty merely because nothing ran; the
        // uncaptured health check must then report nothing and leave the cache empty.
        fExample.sendRequest("127.0.0.1:9300/UpdateRequest/twitter");
        assertEquals(emptyList(), fExample.sendRequest("127.0.0.1:9300/ClusterHealthRequest"));
        assertTrue(ESCache.get().isEmpty());
    }

    @Test
    public void reportsErrorsOnlyForCapturedCalls() throws Exception {
        List<String> reported = fExample.sendRequest("127.0.0.1:9300/BulkRequest!");
        // The actual line doubles as the failure message; index 1 because the root line comes
        // first.
        assertTrue(reported.get(1), reported.get(1).startsWith(
                "error Elasticsearch on 127.0.0.1 at 9300|batchOperation: NodeNotConnectedException"));
        // A failed call that is not captured reports no error either.
        assertEquals(emptyList(), fExample.sendRequest("127.0.0.1:9300/ClusterHealthRequest!"));
    }
}
