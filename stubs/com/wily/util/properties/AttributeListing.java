// Stand-in for the CA APM Introscope agent API, which the agent supplies: a plain replacement written from its callers.
package com.wily.util.properties;

import java.util.HashMap;

/** A tracer's parameters, as SetTracerParameter gives them. */
public class AttributeListing extends HashMap<String, String> {
}
