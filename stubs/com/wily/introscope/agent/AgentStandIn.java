// Stand-in for the CA APM Introscope agent API, which the agent supplies: a plain replacement written from its callers.
package com.wily.introscope.agent;

import com.wily.util.adt.IGuaranteedCounter;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;
import com.wily.util.properties.hot.ConfigurationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The agent: its settings are Java system properties, its feedback goes to standard error (debug lines only with
 * -Dintroscope.agent.debug=true), and it keeps what the tracers report, one line each, in {@link #fReported}.
 */
public class AgentStandIn implements IAgent, IModuleFeedbackChannel {
    public final List<String> fReported = new ArrayList<String>();
    private final ConfigurationManager fConfigurationManager = new ConfigurationManager();

    public void report(String line) {
        fReported.add(line);
    }

    public IModuleFeedbackChannel IAgent_getModuleFeedback() {
        return this;
    }

    public IGuaranteedCounter IAgent_getGuaranteedCounter() {
        final AtomicInteger count = new AtomicInteger();
        return new IGuaranteedCounter() {
            public int next() {
                return count.incrementAndGet();
            }

            public int prev() {
                return count.decrementAndGet();
            }
        };
    }

    public ConfigurationManager IAgent_getConfigurationManager() {
        return fConfigurationManager;
    }

    /** The stand-in localizes nothing. */
    public Object IAgent_getStringLocalizer() {
        return null;
    }

    public boolean isDebugEnabled(Module module) {
        return Boolean.getBoolean("introscope.agent.debug");
    }

    public void debug(Module module, String message) {
        if (isDebugEnabled(module)) {
            System.err.println("[DEBUG] [" + module + "] " + message);
        }
    }

    public void debug(Module module, String message, Throwable throwable) {
        debug(module, message + ": " + throwable);
    }

    public void error(Module module, String message) {
        System.err.println("[ERROR] [" + module + "] " + message);
    }

    public void warn(String message) {
        System.err.println("[WARN] " + message);
    }
}
