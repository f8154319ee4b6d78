// Stand-in for the CA APM Introscope agent API, which the agent supplies: a plain replacement written from its callers.
package com.wily.util.feedback;

public class Module {
    private final String fName;

    public Module(String name) {
        fName = name;
    }

    public String toString() {
        return fName;
    }
}
