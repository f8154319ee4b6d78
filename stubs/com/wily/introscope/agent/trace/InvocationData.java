// Stand-in for the CA APM Introscope agent API, which the agent supplies: a plain replacement written from its callers.
package com.wily.introscope.agent.trace;

import java.util.HashMap;
import java.util.Map;

/** One call of a traced method: its parameters, the data that tracers attach to it, and what it threw. */
public class InvocationData {
    private final Object[] fParameters;
    private final Map<String, Object> fData = new HashMap<String, Object>();
    private IInvocationDataParameterCallback fParameterCallback;
    private Throwable fThrown;

    public InvocationData(Object... parameters) {
        fParameters = parameters;
    }

    public Object getInvocationParameterAsObject(int index) {
        return fParameters[index];
    }

    public Object get(String key) {
        return fData.get(key);
    }

    public void put(String key, Object value) {
        fData.put(key, value);
    }

    public IInvocationDataParameterCallback getParameterCallback() {
        return fParameterCallback;
    }

    public void setParameterCallback(IInvocationDataParameterCallback callback) {
        fParameterCallback = callback;
    }

    public Throwable getThrown() {
        return fThrown;
    }

    public void setThrown(Throwable thrown) {
        fThrown = thrown;
    }
}
