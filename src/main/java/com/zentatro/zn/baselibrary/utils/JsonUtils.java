/*
 * Thin wrappers over fastjson's JSON that serialize any object to a JSON string and parse a string
 * back into an instance of a given class.
 */
package com.zentatro.zn.baselibrary.utils;

import com.alibaba.fastjson.JSON;

public class JsonUtils {

    /**
     * 将所有的对象转成json
     */
    public static String objToJson(Object obj) {
        return JSON.toJSONString(obj);
    }

    /**
     * 将字符串转换成 对应的java对象
     */
    public static <T> T jsonToObj(String json, Class<T> classOfT) {
        return JSON.parseObject(json, classOfT);
    }
}
