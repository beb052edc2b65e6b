/*
 * A list of untyped values with accessors for nested maps and lists and JSON output.
 */
package com.jalnovia.aiedge.data;

import java.util.List;

public interface JList extends List<Object>
{
	Object get(int index);
	
	JMap getJMap(int index);
	
	JList getJList(int index);
	
	String toJSONString();
	
	String toRefString();
}
