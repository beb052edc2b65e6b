/*
 * Reflection checks for fields without the final modifier across a class, its direct interfaces
 * and, recursively, every superclass with that superclass's direct interfaces; also walks to the
 * top of a superclass chain.
 */
package com.jalnovia.aiedge.basic.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 类工具
 */
public class ClassUtil {

	private static String FINAL = "final";
	
	/**
	 * 检测类、其接口及父类中是否存在非final字段
	 */
	public static boolean checkExistField(Class<?> clazz) {
		if (isExistField(clazz)) {
			return true;
		}

		Class<?>[] classes = clazz.getInterfaces();
		for (Class<?> intClass : classes) {
			if (isExistField(intClass)) {
				return true;
			}
		}

		if ((clazz.getSuperclass() != null) && checkExistField(clazz.getSuperclass())) {
			return true;
		}

		return false;
	}

	/**
	 * 检测类自身声明的字段中是否存在非final字段
	 */
	public static boolean isExistField(Class<?> clazz) {
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			String modifier = Modifier.toString(field.getModifiers());
			if (!modifier.contains(FINAL)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For an interface, a primitive or Object itself, getSuperclass is null and the argument is
	 * returned unchanged.
	 */
	public static Class getRootSuperClass(Class clazz){
		Class parentClazz = clazz.getSuperclass();
		if(parentClazz == null){
			return clazz;
		}
		return getRootSuperClass(parentClazz);
	}
}
