/*
 * Implements JMap by forwarding every Map operation to one wrapped fastjson JSONObject, its only
 * instance state. The typed getters take two paths. The one-argument forms use fastjson's value
 * getters, which give zero or false for a missing key. The defaulted forms cast through TypeUtils
 * and fall back when the cast yields null. Nested accessors wrap raw JSONObject or JSONArray
 * values. The one-argument forms store that wrapper back into the object, so later calls return
 * the same instance. The defaulted forms build a new wrapper on every call. JSON output, string
 * forms and bean conversion all come from the JSONObject's JSON text.
 */
package com.jalnovia.aiedge.data.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.jalnovia.aiedge.data.JList;
import com.jalnovia.aiedge.data.JMap;
import com.jalnovia.aiedge.data.util.ConvertUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class JsonMap implements JMap, Serializable
{
	private static final long serialVersionUID = 5600024676462736841L;

	/**
	 * Every getter, Map method and serialization reads or writes this object, and getJMap(key) and
	 * getJList(key) store their wrappers into it.
	 */
	private final JSONObject jsonObject;

	public JsonMap()
	{
		this.jsonObject = new JSONObject();
	}

	public JsonMap(String jsonString)
	{
		this.jsonObject = JSON.parseObject(jsonString);
	}

	public JsonMap(Map<String, Object> map)
	{
		this.jsonObject = new JSONObject(map);
	}

	public JsonMap(JSONObject jsonObject)
	{
		// Works on a clone of the given object rather than the object itself, so top-level puts
		// here do not land in the caller's JSONObject.
		this.jsonObject = (JSONObject) jsonObject.clone();
	}

	public JsonMap(int initialCapacity)
	{
		this.jsonObject = new JSONObject(initialCapacity);
	}

	public JsonMap(boolean isOrdered)
	{
		this.jsonObject = new JSONObject(isOrdered);
	}

	public JsonMap(int initialCapacity, boolean isOrdered)
	{
		this.jsonObject = new JSONObject(initialCapacity, isOrdered);
	}

	public String[] getKeys()
	{
		// The array is sized to the current entry count and filled in keySet order, which follows
		// insertion only when the map was built as ordered.
		String[] names = new String[this.size()];
		int index = 0;
		for (Iterator<String> keys = keySet().iterator(); keys.hasNext();)
		{
			names[index] = keys.next();
			++index;
		}

		return names;
	}

	public String getString(String key)
	{
		return this.jsonObject.getString(key);
	}

	public String getString(String key, String defaultValue)
	{
		// fastjson returns the value's text form, so a stored 5 comes back as "5". The default
		// applies only when the key is absent or maps to null.
		String value = this.jsonObject.getString(key);
		return (value == null) ? defaultValue : value;
	}

	public boolean getBoolean(String key)
	{
		return this.jsonObject.getBooleanValue(key);
	}

	public boolean getBoolean(String key, boolean defaultValue)
	{
		Object value = get(key);
		Boolean booleanVal = TypeUtils.castToBoolean(value);
		if (booleanVal == null)
			return defaultValue;
		return booleanVal.booleanValue();
	}

	public int getInt(String key)
	{
		return this.jsonObject.getIntValue(key);
	}

	/**
	 * Example: with no "n" entry, getInt("n") yields 0 from fastjson's value getter. getInt("n",
	 * -1) yields -1, because TypeUtils.castToInt(null) is null.
	 */
	public int getInt(String key, int defaultValue)
	{
		Object value = get(key);
		Integer intVal = TypeUtils.castToInt(value);
		if (intVal == null)
			return defaultValue;
		return intVal.intValue();
	}

	public long getLong(String key)
	{
		return this.jsonObject.getLongValue(key);
	}

	public long getLong(String key, long defaultValue)
	{
		Object value = get(key);
		Long longVal = TypeUtils.castToLong(value);
		if (longVal == null)
			return defaultValue;
		return longVal.longValue();
	}

	public double getDouble(String key)
	{
		return this.jsonObject.getDoubleValue(key);
	}

	public double getDouble(String key, double defaultValue)
	{
		Object value = get(key);
		Double doubleValue = TypeUtils.castToDouble(value);
		if (doubleValue == null)
			return defaultValue;
		return doubleValue.doubleValue();
	}

	public JList getJList(String key)
	{
		// The first call replaces the raw array in the map, so later calls return that same
		// wrapper. Any stored value other than a JSONArray or JsonList makes the cast throw
		// ClassCastException.
		Object value = this.jsonObject.get(key);
		if (value == null)
			return null;
		// Wrap a raw JSONArray once and store the wrapper back in place
		if (value instanceof JSONArray)
		{
			JsonList jsonList = new JsonList((JSONArray) value);
			this.jsonObject.put(key, jsonList);
			return jsonList;
		}
		return (JsonList) value;
	}

	public JList getJList(String key, JList defaultValue)
	{
		// A new wrapper is built on each call and nothing is stored back, unlike getJList(key).
		JSONArray value = this.jsonObject.getJSONArray(key);
		return (value == null) ? defaultValue : new JsonList(value);
	}

	public JMap getJMap(String key)
	{
		Object value = this.jsonObject.get(key);
		if (value == null)
			return null;
		// Wrap a raw JSONObject once and store the wrapper back in place
		if (value instanceof JSONObject)
		{
			// The wrapper holds a clone of the nested object. Storing the wrapper back makes that
			// clone the live entry, so edits through the returned map are seen by this map.
			JsonMap jsonMap = new JsonMap((JSONObject) value);
			this.jsonObject.put(key, jsonMap);
			return jsonMap;
		}
		return (JsonMap) value;
	}

	public JMap getJMap(String key, JMap defaultValue)
	{
		JSONObject value = this.jsonObject.getJSONObject(key);
		// Each call wraps a fresh clone that is not stored back, so puts through the returned map
		// never reach this map.
		return (value == null) ? defaultValue : new JsonMap(value);
	}

	public JMap[] subJMap(String[] groups)
	{
		return null;
	}

	public void load(InputStream inStream) throws IOException
	{
		ConvertUtil.load(this, inStream);
	}

	public void load(Reader reader) throws IOException
	{
		ConvertUtil.load(this, reader);
	}

	public <T> T toObject(Class<T> clazz)
	{
		// Goes through JSON text: this map is serialized and then parsed into clazz, so only what
		// survives a JSON round trip reaches the object.
		return JSON.parseObject(toString(), clazz);
	}

	public String toJSONString()
	{
		return this.jsonObject.toJSONString();
	}

	public String toRefString()
	{
		// Same text as toString and, through the JSONObject, as toJSONString.
		return toString();
	}

	public String toString()
	{
		return this.jsonObject.toString();
	}

	public int size()
	{
		return this.jsonObject.size();
	}

	public boolean isEmpty()
	{
		return this.jsonObject.isEmpty();
	}

	public boolean containsKey(Object key)
	{
		return this.jsonObject.containsKey(key);
	}

	public boolean containsValue(Object value)
	{
		return this.jsonObject.containsValue(value);
	}

	public Object get(Object key)
	{
		return this.jsonObject.get(key);
	}

	public Object put(String key, Object value)
	{
		return this.jsonObject.put(key, value);
	}

	public Object remove(Object key)
	{
		return this.jsonObject.remove(key);
	}

	public void putAll(Map<? extends String, ? extends Object> map)
	{
		this.jsonObject.putAll(map);
	}

	public void clear()
	{
		this.jsonObject.clear();
	}

	public Set<String> keySet()
	{
		return this.jsonObject.keySet();
	}

	public Collection<Object> values()
	{
		return this.jsonObject.values();
	}

	public Set<Map.Entry<String, Object>> entrySet()
	{
		return this.jsonObject.entrySet();
	}
}
