/*
 * Static helpers that read JSON text with org.json and, where a typed result is wanted, bind it
 * with Gson. Most methods unwrap a top-level "data" member or pick the "msg" and "status" fields,
 * and they report a JSONException by returning null instead of throwing it.
 */
package com.brivazo.tt.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	public static <T> T extractionObjFromReqjson(String reqStr, Type typeOfT) {
		T t = null;
        Gson gson = new Gson();
        JSONObject object = null;
        try {
            object = new JSONObject(reqStr);
        } catch (JSONException e1) {
        	
        	return t;
        }
        
        try {
        	// The "data" value is turned back into text before Gson binds it, so a nested object
        	// arrives as its JSON text; a missing "data" key throws here and leaves the result
        	// null.
        	t = gson.fromJson(object.get("data").toString(), typeOfT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return t;
	}
	
	
	public static String extractionJsonDataFromReqjson(String reqStr) {
		String msgs = null;
		if (StringUtils.isBlank(reqStr)) {
			return msgs;
		}
        JSONObject object = null;
        try {
            object = new JSONObject(reqStr);
        } catch (JSONException e1) {
        	
        	return msgs;
        }
        
        try {
        	// Same unwrapping as the typed variant, but the caller gets the text itself.
        	msgs = object.get("data").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msgs;
	}
	
	public static JSONObject extractionDataJsonObjFromReqjson(String reqStr) {
		
		JSONObject dataObj = null;
		String dataStr = extractionJsonDataFromReqjson(reqStr);
		if (StringUtils.isBlank(dataStr)) {
			return dataObj;
		}
		try {
			// Data that is not an object, e.g. {"data":[1]}, gives "[1]", which fails here and
			// yields null.
			dataObj = new JSONObject(dataStr);
		} catch (JSONException e) {
			
		}
		
		return dataObj;
	}
	
	public static Map<String, String> parseCollect(String json) {
        if (json != null) {
            try {
                Map<String, String> map = new HashMap<String, String>();
                JSONObject j = new JSONObject(json);
                // optString gives an empty string, not null, when "msg" is absent.
                map.put("msg", j.optString("msg"));
                return map;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
	
	/**
	 * 从 JSON 字符串中读取指定 key 的字符串值
	 * 
	 * @param key
	 *            要读取的字段名
	 * @param jsonString
	 *            JSON 格式的字符串
	 * @return 字段值，解析失败时返回 null
	 */
	public static String convert2Message(String key,String jsonString) {
		String backString = null;
		try {
			JSONObject json = new JSONObject(jsonString);
			// A missing key throws, and the caught exception leaves null as the result.
			backString = json.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return backString;
	}
	
	public static Map<String, String> parseResult (String json) {
        if (json != null) {
            try {
                Map<String, String> map = new HashMap<String, String>();
                JSONObject j = new JSONObject(json);
                // optInt yields 0 for a missing or non-numeric status, so {"msg":"ok"} maps to
                // status "0" and msg "ok".
                map.put("status", j.optInt("status") + "");
                map.put("msg", j.optString("msg"));
                return map;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
	
	public static <T> T extractionObjFromReqjson2(String reqStr, Type typeOfT) {
        Gson gson = new Gson();
        // Binds the whole text with no "data" unwrapping, and Gson's own parse errors are not
        // caught here.
        return gson.fromJson(reqStr, typeOfT);

    }
}
