// Stand-in for the CA APM Introscope agent API, which the agent supplies: a plain replacement written from its callers.
package com.wily.util.properties.hot;

public class ConfigurationManager {
    /** Reads the property's key from the agent's settings (Java system properties), else takes its default. */
    public void add(IntegerConfigurationProperty property, boolean applyNow) {
        property.set(Integer.getInteger(property.fKey, property.fDefault));
    }
}
