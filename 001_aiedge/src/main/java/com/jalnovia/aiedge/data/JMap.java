/*
 * A string-keyed map of untyped values with typed getters, each offered without and with a
 * fallback value. It also has accessors for nested lists and maps, loading from a byte stream or
 * character reader, and conversion to a typed object or JSON text.
 */
package com.jalnovia.aiedge.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Map;

public interface JMap extends Map<String, Object>
{
	public String[] getKeys();
	
	public String getString(String key);
	
	/**
	 * The two-argument getters take the value to hand back in place of an entry that yields
	 * nothing usable.
	 */
	public String getString(String key, String defaultValue);
	
	public boolean getBoolean(String key);
	
	public boolean getBoolean(String key, boolean defaultValue);
	
	public int getInt(String key);
	
	public int getInt(String key, int defaultValue);
	
	public long getLong(String key);
	
	public long getLong(String key, long defaultValue);
	
	public double getDouble(String key);
	
	public double getDouble(String key, double defaultValue);
	
	public JList getJList(String key);
	
	public JList getJList(String key, JList defaultValue);
	
	public JMap getJMap(String key);
	
	public JMap getJMap(String key, JMap defaultValue);
	
	public JMap[] subJMap(String[] groups);
	
	public void load(InputStream inStream) throws IOException;
	
	public void load(Reader reader) throws IOException;
	
	/**
	 * Builds an instance of the given class from this map's contents.
	 */
	public <T> T toObject(Class<T> clazz);
	
	public String toJSONString();
	
	public String toRefString();
}
