// Stand-in for the CA APM Introscope agent API, which the agent supplies: a plain replacement written from its callers.
package com.wily.util.feedback;

public interface IModuleFeedbackChannel {
    boolean isDebugEnabled(Module module);

    void debug(Module module, String message);

    void debug(Module module, String message, Throwable throwable);

    void error(Module module, String message);

    void warn(String message);
}
