// Stand-in for the camera SDK's HandleConfigData: turns a config reply {"Name":key, key:value}
// into beans with fastjson, and beans into a message to send.
package com.lib.funsdk.support.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class HandleConfigData<T> {

    private T mObj;

    /** A JSON array value gives a List of clazz, any other value one clazz. */
    @SuppressWarnings("unchecked")
    public boolean getDataObj(String json, Class<?> clazz) {
        mObj = null;
        try {
            JSONObject reply = JSON.parseObject(json);
            Object value = reply.get(reply.getString("Name"));
            if (value instanceof JSONArray) {
                mObj = (T) ((JSONArray) value).toJavaList(clazz);
            } else if (value instanceof JSONObject) {
                mObj = (T) ((JSONObject) value).toJavaObject(clazz);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return mObj != null;
    }

    public T getObj() {
        return mObj;
    }

    public static String getSendData(String name, Object bean) {
        JSONObject msg = new JSONObject(true);
        msg.put("Name", name);
        msg.put(name, bean);
        return msg.toJSONString();
    }

    public static String getSendData(String name, String sessionId, Object bean) {
        JSONObject msg = new JSONObject(true);
        msg.put("Name", name);
        msg.put("SessionID", sessionId);
        msg.put(name, bean);
        return msg.toJSONString();
    }
}
