/*
 * Deep-copies an object graph by writing it with Java serialization to an in-memory byte array and
 * reading it back.
 */
package com.jalnovia.aiedge.basic.instance;

import com.jalnovia.aiedge.basic.util.AiedgeUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 实例工具
 */
public class InstanceUtil {

	/**
	 * 通过序列化深度复制对象，对象及其内容需可序列化
	 */
	public static Object deepClone(Object obj) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(obj);
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
				return in.readObject();
			}
		} catch (Exception e) {
			// Any failure, such as a non-serializable member, is passed to AiedgeUtility.error; if
			// that returns, the result is null.
			AiedgeUtility.error(e);
			return null;
		}
	}
}
