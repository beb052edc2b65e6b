/*
 * Creates instances reflectively, either by testing the arguments against each public
 * constructor's parameter types or by looking up an exact constructor signature.
 */
package com.jalnovia.aiedge.basic.reflect;

import java.lang.reflect.Constructor;

import org.springframework.util.ClassUtils;

/**
 * 反射工具
 */
public class ReflectUtil {

	/**
	 * 按参数的实际类型找到可用的公共构造方法并创建实例
	 */
	public static Object newInstance(Class<?> clazz, Object[] args) throws Exception {
		for (Constructor<?> constructor : clazz.getConstructors()) {
			Class<?>[] types = constructor.getParameterTypes();
			boolean isMatch = types.length == args.length;
			for (int i = 0; isMatch && i < types.length; i++) {
				// isAssignableValue accepts null for any non-primitive type and boxed values for
				// primitives; the first fitting constructor in getConstructors order is used.
				isMatch = ClassUtils.isAssignableValue(types[i], args[i]);
			}
			if (isMatch) {
				return constructor.newInstance(args);
			}
		}
		throw new NoSuchMethodException(clazz.getName() + "没有匹配参数的构造方法");
	}

	/**
	 * 按指定的参数类型创建实例，参数类型为空时按参数的实际类型查找
	 */
	public static Object newInstance(Class<?> clazz, Object[] args, Class<?>[] argsClass) throws Exception {
		if (argsClass == null) {
			return newInstance(clazz, args);
		}
		return clazz.getConstructor(argsClass).newInstance(args);
	}
}
