package com.jalnovia.aiedge.data.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.aiedge.data.JList;
import com.jalnovia.aiedge.data.JMap;

import java.io.Serializable;
import java.util.AbstractList;

/**
 * JList backed by a fastjson JSONArray; every List operation delegates to that array, so nested
 * values may be raw fastjson types or the wrappers stored by getJList and getJMap.
 */
public class JsonList extends AbstractList<Object> implements JList, Serializable
{
	private static final long serialVersionUID = -3049712837262341809L;

	private final JSONArray jsonArray;

	public JsonList(JSONArray jsonArray)
	{
		this.jsonArray = jsonArray;
	}

	public Object get(int index)
	{
		return this.jsonArray.get(index);
	}

	/**
	 * Wraps a raw JSONObject once and stores the wrapper back in place, as JsonMap.getJMap does.
	 */
	public JMap getJMap(int index)
	{
		Object value = this.jsonArray.get(index);
		if (value instanceof JSONObject)
		{
			JsonMap jsonMap = new JsonMap((JSONObject) value);
			// Storing the wrapper back means later reads and the JSON text see the same JsonMap,
			// so changes through it persist.
			this.jsonArray.set(index, jsonMap);
			return jsonMap;
		}
		// A null element gives null; any other value that is not a JMap throws ClassCastException.
		return (JMap) value;
	}

	/**
	 * Wraps a raw JSONArray once and stores the wrapper back in place, as JsonMap.getJList does.
	 */
	public JList getJList(int index)
	{
		Object value = this.jsonArray.get(index);
		if (value instanceof JSONArray)
		{
			JsonList jsonList = new JsonList((JSONArray) value);
			this.jsonArray.set(index, jsonList);
			return jsonList;
		}
		// A null element gives null; any other value that is not a JList throws
		// ClassCastException.
		return (JList) value;
	}

	public int size()
	{
		return this.jsonArray.size();
	}

	/**
	 * With size, get, add and remove these make AbstractList modifiable; all write through to the
	 * backing array.
	 */
	public Object set(int index, Object element)
	{
		return this.jsonArray.set(index, element);
	}

	public void add(int index, Object element)
	{
		this.jsonArray.add(index, element);
	}

	public Object remove(int index)
	{
		return this.jsonArray.remove(index);
	}

	public String toJSONString()
	{
		return this.jsonArray.toJSONString();
	}

	public String toRefString()
	{
		return toString();
	}

	public String toString()
	{
		return this.jsonArray.toString();
	}
}
