// Stand-in for the CA APM Introscope agent API, which the agent supplies: a plain replacement written from its callers.
package com.wily.introscope.agent;

import com.wily.util.adt.IGuaranteedCounter;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.properties.hot.ConfigurationManager;

public interface IAgent {
    IModuleFeedbackChannel IAgent_getModuleFeedback();

    IGuaranteedCounter IAgent_getGuaranteedCounter();

    ConfigurationManager IAgent_getConfigurationManager();

    Object IAgent_getStringLocalizer();
}
