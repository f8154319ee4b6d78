// Stand-in for the CA APM Introscope agent API, which the agent supplies: a plain replacement written from its callers.
package com.wily.util.properties.hot;

import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;

/** An integer setting of the agent; {@link ConfigurationManager#add} hands its value to {@link #set}. */
public class IntegerConfigurationProperty {
    final String fKey;
    final int fDefault;

    public IntegerConfigurationProperty(String key, int defaultValue, String description, String unit,
                                        boolean hot, boolean visible, IModuleFeedbackChannel feedback,
                                        Module module, Object localizer) {
        fKey = key;
        fDefault = defaultValue;
    }

    /** Takes the value, an Integer; the stand-in keeps none. */
    public void set(Object value) {
    }
}
