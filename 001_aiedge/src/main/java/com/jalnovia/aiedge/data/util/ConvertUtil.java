/*
 * Reads a whole JSON object text with fastjson and merges its entries into a JMap; the stream
 * overload decodes the bytes as UTF-8 first.
 */
package com.jalnovia.aiedge.data.util;

import com.alibaba.fastjson.JSON;
import com.jalnovia.aiedge.data.JMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.springframework.util.FileCopyUtils;

/**
 * 数据转换工具
 */
public class ConvertUtil
{
	/**
	 * 从UTF-8编码的流中读取JSON文本，放入map
	 */
	public static void load(JMap map, InputStream inStream) throws IOException
	{
		load(map, new InputStreamReader(inStream, StandardCharsets.UTF_8));
	}

	/**
	 * 读取JSON对象文本，将其中的键值放入map，已有的同名键被覆盖；读完关闭reader
	 */
	public static void load(JMap map, Reader reader) throws IOException
	{
		// copyToString reads to the end and closes the reader before the text is parsed.
		map.putAll(JSON.parseObject(FileCopyUtils.copyToString(reader)));
	}
}
