// Stand-in for the CA APM Introscope agent API, which the agent supplies: a plain replacement written from its callers.
package com.wily.util.adt;

public interface IGuaranteedCounter {
    /** Adds one and returns the new count. */
    int next();

    /** Takes one back and returns the new count. */
    int prev();
}
