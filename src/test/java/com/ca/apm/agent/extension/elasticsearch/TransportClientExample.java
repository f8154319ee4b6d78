/*
 * Builds the tracers listed in elasticsearch.pbd on the classpath and runs them around one
 * synthetic sendRequest call at a time. The constructor parses four directives into maps, sorts
 * the traced-method lines by tracer ordering and makes one tracer per line by reflection, all
 * sharing one agent. Each call clears the agent's report list, starts every tracer in order,
 * finishes them in reverse and returns a copy of what they reported.
 */
package com.ca.apm.agent.extension.elasticsearch;

import com.wily.introscope.agent.AgentStandIn;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.ITracer;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.util.properties.AttributeListing;
import org.elasticsearch.Version;
import org.elasticsearch.action.admin.cluster.health.ClusterHealthRequest;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.action.get.GetRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.cluster.node.DiscoveryNode;
import org.elasticsearch.common.transport.TransportAddress;
import org.elasticsearch.transport.NodeNotConnectedException;
import org.elasticsearch.transport.TransportRequest;
import org.elasticsearch.transport.TransportRequestOptions;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Does the agent's part: makes the tracers as elasticsearch.pbd maps them and runs them around calls of
 * TransportService.sendRequest. Each argument is one call, HOST:PORT/RequestType[/INDEX], with a trailing ! if it threw.
 */
public class TransportClientExample {
    /**
     * Package-visible so tests can read fReported after a call whose return value they did not
     * get.
     */
    final AgentStandIn fAgent = new AgentStandIn();
    private final List<ITracer> fTracers = new ArrayList<>();

    public TransportClientExample() throws Exception {
        Map<String, String> classes = new HashMap<>();
        Map<String, AttributeListing> parameters = new HashMap<>();
        Map<String, Integer> ordering = new HashMap<>();
        List<String[]> traces = new ArrayList<>();
        try (BufferedReader pbd = new BufferedReader(new InputStreamReader(
                getClass().getResourceAsStream("/elasticsearch.pbd"), "UTF-8"))) {
            // Quotes are stripped and each line split on whitespace, so words[0] is the directive;
            // blank lines and other directives match no branch.
            for (String line; (line = pbd.readLine()) != null; ) {
                String[] words = line.trim().replace("\"", "").split("\\s+");
                if (words[0].equals("SetTracerClassMapping:")) {
                    classes.put(words[1], words[2]);
                } else if (words[0].equals("SetTracerParameter:")) {
                    // Parameters are grouped per tracer name, with key words[2] and value
                    // words[3].
                    parameters.computeIfAbsent(words[1], k -> new AttributeListing()).put(words[2], words[3]);
                } else if (words[0].equals("SetTracerOrdering:")) {
                    ordering.put(words[1], Integer.valueOf(words[2]));
                } else if (words[0].equals("TraceOneMethodWithParametersIfFlagged:")) {
                    traces.add(words);
                }
            }
        }
        // words[3] is the tracer name. Tracers with no ordering count as 0, and List.sort is
        // stable, so ties keep file order: with A=1 and nothing for B, B's line sorts first.
        traces.sort(Comparator.comparing(words -> ordering.getOrDefault(words[3], 0)));
        for (String[] words : traces) {
            // Each tracer class needs the (IAgent, AttributeListing, ProbeIdentification, Object)
            // constructor; it gets the shared agent, its parameters or an empty listing, the
            // metric name in words[4] and a null sample object.
            fTracers.add((ITracer) Class.forName(classes.get(words[3]))
                    .getConstructor(IAgent.class, AttributeListing.class, ProbeIdentification.class, Object.class)
                    .newInstance(fAgent, parameters.getOrDefault(words[3], new AttributeListing()),
                            new ProbeIdentification(words[4]), null));
        }
    }

    /** Runs the tracers around one sendRequest call and returns what the agent recorded for it. */
    public List<String> sendRequest(Object node, TransportRequest request, Throwable thrown) {
        fAgent.fReported.clear();
        // The five parameters stand for node, action (here the request's simple class name),
        // request, options and handler; tracers read them by index.
        InvocationData invocationData = new InvocationData(node, request.getClass().getSimpleName(), request,
                TransportRequestOptions.EMPTY, null);
        // Set before any tracer starts; null means the call returned normally.
        invocationData.setThrown(thrown);
        for (ITracer tracer : fTracers) {
            tracer.ITracer_startTrace(0, invocationData);
        }
        // Finishing in reverse nests the tracers like a stack, so the first one started finishes
        // last.
        for (int i = fTracers.size() - 1; i >= 0; i--) {
            fTracers.get(i).ITracer_finishTrace(0, invocationData);
        }
        // A copy, because the next call clears the agent's list.
        return new ArrayList<>(fAgent.fReported);
    }

    public List<String> sendRequest(String call) throws Exception {
        boolean threw = call.endsWith("!");
        String[] parts = (threw ? call.substring(0, call.length() - 1) : call).split("/");
        int colon = parts[0].lastIndexOf(':');
        DiscoveryNode node = new DiscoveryNode(parts[0], new TransportAddress(
                InetAddress.getByName(parts[0].substring(0, colon)), Integer.parseInt(parts[0].substring(colon + 1))),
                Version.CURRENT);
        // With no third part the index is null, and request passes it on as is.
        String index = parts.length > 2 ? parts[2] : null;
        return sendRequest(node, request(parts[1], index),
                threw ? new NodeNotConnectedException(node, "Node not connected") : null);
    }

    /**
     * BulkRequest and ClusterHealthRequest ignore the index; an unknown type name throws.
     */
    private static TransportRequest request(String type, String index) {
        switch (type) {
            case "IndexRequest": return new IndexRequest(index);
            case "DeleteRequest": return new DeleteRequest(index);
            case "UpdateRequest": return new UpdateRequest().index(index);
            case "GetRequest": return new GetRequest(index);
            case "BulkRequest": return new BulkRequest();
            case "SearchRequest": return index == null ? new SearchRequest() : new SearchRequest(index);
            case "ClusterHealthRequest": return new ClusterHealthRequest();
            default: throw new IllegalArgumentException("Unknown request type: " + type);
        }
    }

    public static void main(String[] args) throws Exception {
        TransportClientExample example = new TransportClientExample();
        for (String call : args) {
            System.out.println(call);
            List<String> reported = example.sendRequest(call);
            if (reported.isEmpty()) {
                System.out.println("    nothing traced");
            }
            for (String line : reported) {
                System.out.println("    " + line);
            }
        }
    }
}
