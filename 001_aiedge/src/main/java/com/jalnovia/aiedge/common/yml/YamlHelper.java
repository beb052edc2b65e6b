/*
 * Loads a YAML document into a nested map and reads values from it by dotted key paths. The map is
 * filled once in a constructor, and the getters walk it.
 */
package com.jalnovia.aiedge.common.yml;

import com.jalnovia.aiedge.basic.util.AiedgeUtility;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlHelper {
	
	private Map<String, ?> config;
	
	public YamlHelper(InputStream in) {
		this.config = parse(in);
	}
	
	public YamlHelper(String yml) throws Exception {
		// The name is tried first as a classpath resource and then as a file path.
		InputStream in = this.getClass().getClassLoader().getResourceAsStream(yml);
		if(in==null)in=new FileInputStream(yml);
		this.config = parse(in);
	}
	
	private static Map<String, ?> parse(InputStream in){
		Yaml yaml = new Yaml();
		Map<String, ?> config = null;
		try {
			config = yaml.load(in);
		}finally{
			if(in!=null){
				try{
					in.close();
				}catch(IOException e){
					AiedgeUtility.error(e);
				}
			}
		}
		return config;
	}

	public Object getValue(Map map,String key) {
		// A key such as "a.b.c" walks maps a and then b, and then reads c. A single key with no
		// dots reads the top level directly.
		String[] keys = key.split("\\.");
		Map m=map;
		int len=keys.length-1;
		for(int i=0;i<len;i++) {
			// A missing intermediate key yields null rather than an exception.
			if(!m.containsKey(keys[i])) return null;
			m=(Map) m.get(keys[i]);
		}
		
		return m.get(keys[len]);
	}
	
	public Object getValue(String key) {
		return getValue(config, key);
	}
	
	public String getString(Map map, String key) {
		Object v=getValue(map,key);
		return v==null?null:v.toString();
	}
	
	public String getString(String key) {
		return getString(config, key);
	}
}
