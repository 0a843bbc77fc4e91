/*
 * Looks up a public static method by class name and parameter types, and invokes it with a null
 * receiver.
 */
package com.solmero.plugin.reflect;

import java.lang.reflect.Method;

public class ReflectHelper {

	/**
	 * Calls a public static method of a class that this SDK does not link against (the host's).
	 */
	public static Object invokeStatic(String className, String methodName, Class<?>[] types, Object[] args) throws Exception {
		// getMethod finds public methods only; a missing class or method throws
		// ClassNotFoundException or NoSuchMethodException to the caller.
		Method method = Class.forName(className).getMethod(methodName, types);
		// An exception thrown inside the target arrives wrapped in InvocationTargetException.
		return method.invoke(null, args);
	}
}
