package com.jalnovia.aiedge.util;

import com.jalnovia.aiedge.common.date.DateUtils;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Process-wide static maps keyed by caller-chosen strings; entries stay until removed explicitly.
 */
public class JwtManager {
    /**
     * jwt缓存数组
     */
    private static ConcurrentMap<String,String> jwtMaps = new ConcurrentHashMap<String,String>(16);
    /**
     * 允许登录缓存
     * 字段2-允许时间
     */
    private static ConcurrentMap<String,String> permitMaps = new ConcurrentHashMap<String,String>(16);
    /**
     * 不能登录缓存
     * 字段2-拒绝时间
     */
    private static ConcurrentMap<String,String> rejectMaps = new ConcurrentHashMap<String,String>(16);
    
    /**
     * 保存jwt
     * @param key
     * @param jwt
     */
    public static void addJwt(String key, String jwt) {
        jwtMaps.put(key, jwt);
    }
    
    /**
     * 是否存在jwt
     * @param key
     * @return
     */
    public static boolean isExist(String key) {
        return jwtMaps.containsKey(key);
    }
    
    /**
     * 获取jwt
     * @param key
     * @return
     */
    public static String getJwt(String key) {
        return jwtMaps.get(key);
    }
    
    /**
     * 删除jwt
     * @param key
     * @param jwt
     */
    public static boolean delJwt(String key, String jwt) {
    	// Removes only if the stored token equals jwt, so a token replaced in the meantime is
    	// kept.
    	return jwtMaps.remove(key, jwt);
    }
    
    /**
     * 增加允许登录
     * @param key
     */
    public static void addPermit(String key) {
        // The value is the time of the call; a repeat call overwrites it.
        permitMaps.put(key, DateUtils.getDateTime(new Date()));
    }
    
    /**
     * 是否允许登录
     * @param key
     * @return
     */
    public static boolean isPermit(String key) {
        return permitMaps.containsKey(key);
    }
    
    /**
     * 删除允许登录
     * @param key
     */
    public static void delPermit(String key) {
        permitMaps.remove(key);
    }
    
    /**
     * 增加不能登录
     * @param key
     */
    public static void addReject(String key) {
        // The value is the time of the call; a repeat call overwrites it.
        rejectMaps.put(key, DateUtils.getDateTime(new Date()));
    }
    
    /**
     * 是否不能登录
     * @param key
     * @return
     */
    public static boolean isReject(String key) {
        // Checks presence only; the stored time is not compared, so entries never expire here.
        return rejectMaps.containsKey(key);
    }

    /**
     * 删除不能登录
     * @param key
     */
    public static void delReject(String key) {
        rejectMaps.remove(key);
    }

}
