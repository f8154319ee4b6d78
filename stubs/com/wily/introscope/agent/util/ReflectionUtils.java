// Stand-in for the CA APM Introscope agent API, which the agent supplies: a plain replacement written from its callers.
package com.wily.introscope.agent.util;

import com.wily.util.feedback.IModuleFeedbackChannel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtils {
    /** Calls the object's public method of that name that takes no argument, and returns its result. */
    public static Object invokeMethodOnObject(Object object, String methodName, boolean publicOnly,
                                              IModuleFeedbackChannel feedback)
            throws IllegalAccessException, InvocationTargetException, ReflectionLookupException {
        Method method;
        try {
            method = object.getClass().getMethod(methodName);
        } catch (NoSuchMethodException e) {
            throw new ReflectionLookupException("No method " + methodName + "() on " + object.getClass().getName());
        }
        return method.invoke(object);
    }
}
