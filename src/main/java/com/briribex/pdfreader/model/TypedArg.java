/*
 * Calls a named method by reflection, pairing each argument with the exact Class to use when the
 * method is looked up. invokeMethod returns quietly when the target is null and whenever the
 * lookup or the call fails.
 */
package com.briribex.pdfreader.model;

import java.lang.reflect.Method;

/**
 * Used to pass parameters to methods through reflection - works by including
 * type information, for easy discrimination.
 */
public class TypedArg {

	private final Object target;
	private final Class targetClass;

	public TypedArg(Object target, Class targetClass) {
		this.target = target;
		this.targetClass = targetClass;
	}

	Object getTarget() {
		return target;
	}

	Class getTargetClass() {
		return targetClass;
	}

	/**
	 * getDeclaredMethod searches only the runtime class itself, not its superclasses. The classes
	 * must match the declared parameters exactly: int.class and Integer.class are not
	 * interchangeable. setAccessible allows private methods to be called. Every Throwable is
	 * swallowed, including one thrown by the invoked method and a NullPointerException from a null
	 * argument element.
	 */
	public static void invokeMethod(Object file, String methodName,
			TypedArg... arguments) {

		if (file == null)
			return;

		try {
			Class[] paramClasses = arguments == null ? new Class[0]
					: new Class[arguments.length];
			Object[] paramTypes = arguments == null ? new Object[0]
					: new Object[arguments.length];

			if (arguments != null)
				for (int index = 0, size = paramClasses.length; index < size; index++) {
					paramClasses[index] = arguments[index].getTargetClass();
					paramTypes[index] = arguments[index].getTarget();
				}

			Method method = file.getClass().getDeclaredMethod(methodName,
					paramClasses);
			method.setAccessible(true);
			method.invoke(file, paramTypes);

		} catch (Throwable throwable) {
			// silently ignored
		}
	}
}
