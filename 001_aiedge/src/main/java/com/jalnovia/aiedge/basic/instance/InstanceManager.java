package com.jalnovia.aiedge.basic.instance;

import com.jalnovia.aiedge.basic.reflect.ClassUtil;
import com.jalnovia.aiedge.basic.reflect.ReflectUtil;
import com.jalnovia.aiedge.basic.util.AiedgeBaseException;
import com.jalnovia.aiedge.basic.util.AiedgeUtility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instantiation is blocked because the class holds only static state; the constructor throws even
 * when reached through reflection.
 */
@SuppressWarnings("rawtypes")
public class InstanceManager {

	/**
	 * Cache shared by all createBean overloads: no-arg beans are keyed by class name, beans built
	 * with arguments by class name, the arguments and their types.
	 */
	private static Map beans = new HashMap(100000);

	private InstanceManager() {
		throw new AiedgeBaseException("BeanManager无法被实例化");
	}

	/**
	 * 创建指定class实例<br>
	 * 无构造方法实例创建使用此方法
	 * 
	 * @param <Type>
	 * @param clazz 类型
	 * @param isCache 是否缓存<br>
	 * @return 实例
	 * @throws Exception
	 */
	public static <Type> Type createBean(Class<Type> clazz, boolean isCache) throws Exception {

		String clazzName = clazz.getName();

		// A cached bean is returned even when isCache is false, and it skips the field check,
		// which it passed when first built.
		if (beans.containsKey(clazzName)) {
			return (Type) beans.get(clazzName);
		}

		// error() always throws, so a class with a non-final field anywhere in its hierarchy is
		// never instantiated.
		if (ClassUtil.checkExistField(clazz)) {
			AiedgeUtility.error(clazz.getName() + "存在可修改全局变量,无法被实例化");
		}

		try {
			Type bean = clazz.newInstance();
			if(isCache) {
				beans.put(clazzName, bean);
			}
			return bean;
		} catch (InstantiationException e) {
			AiedgeUtility.error("无法创建服务实例[" + clazzName + "]", e);
		} catch (IllegalAccessException e) {
			AiedgeUtility.error("服务实例访问异常[" + clazzName + "]", e);
		}

		return null;
	}
	
	/**
	 * 创建指定class实例<br>
	 * 单例实例,实例对象会缓存在内存中<br>
	 * 无构造方法实例创建使用此方法
	 * 
	 * @param <Type>
	 * @param clazz 类型
	 * @return 实例
	 * @throws Exception
	 */
	public static <Type> Type createBean(Class<Type> clazz) throws Exception {
		return createBean(clazz, true);
	}

	/**
	 * 创建指定class实例<br>
	 * 有构造方法实例创建使用此方法
	 * 
	 * @param <Type>
	 * @param clazz 类型
	 * @param isCache 是否缓存<br>
	 * @param args 构造参数
	 * @param argsClass 构造参数类型
	 * @return 实例
	 * @throws Exception
	 */
	public static <Type> Type createBean(Class<Type> clazz, boolean isCache, Object[] args, Class<?>[] argsClass)
			throws Exception {

		// Null args count as no arguments.
		args = (args == null) ? new Object[0] : args;
		String clazzName = clazz.getName();

		// Equal arguments of the same types share one bean.
		List<Object> key = Arrays.asList(clazzName, Arrays.asList(args), Arrays.toString(argsClass));
		if (beans.containsKey(key)) {
			return (Type) beans.get(key);
		}

		if (ClassUtil.checkExistField(clazz)) {
			AiedgeUtility.error(clazz.getName() + "存在可修改全局变量,无法被实例化");
		}

		try {
			Type bean = (Type) ReflectUtil.newInstance(clazz, args, argsClass);
			if(isCache) {
				beans.put(key, bean);
			}
			return bean;
		} catch (InstantiationException e) {
			AiedgeUtility.error("无法创建服务实例[" + clazzName + "]", e);
		} catch (IllegalAccessException e) {
			AiedgeUtility.error("服务实例访问异常[" + clazzName + "]", e);
		}
		return null;
	}
	
	/**
	 * 单例实例,实例对象会缓存在内存中
	 * 
	 * @see #createBean(Class, boolean, Object[], Class[])
	 */
	public static <Type> Type createBean(Class<Type> clazz, Object[] args, Class<?>[] argsClass)  throws Exception {
		return createBean(clazz, true, args, argsClass);
	}

}
