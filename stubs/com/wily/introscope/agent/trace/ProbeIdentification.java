// Stand-in for the CA APM Introscope agent API, which the agent supplies: a plain replacement written from its callers.
package com.wily.introscope.agent.trace;

/** The traced method's directive, with the metric name that it gives its tracer. */
public class ProbeIdentification {
    private final String fMetricName;

    public ProbeIdentification(String metricName) {
        fMetricName = metricName;
    }

    public String getMetricName() {
        return fMetricName;
    }
}
