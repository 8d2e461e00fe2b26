/*
 * Supplies the upload base address, falling back to a built-in HTTPS address when the configured
 * one is empty. It also holds up to ten string parameters that can be exported as a JSON object.
 * Values longer than 100 characters are cut to 100 on insert.
 */
package com.networkbench.agent.impl.crash;

import android.text.TextUtils;

import com.networkbench.agent.impl.logging.Logger2;
import com.networkbench.agent.impl.logging.LoggerFactory;
import com.networkbench.agent.impl.util.AgentConfig;
import com.networkbench.com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class UploadParams {

    /**
     * Insertion-ordered: adding an 11th distinct key drops the earliest-inserted one, and
     * re-putting an existing key keeps its position.
     */
    private static Map<String, String> params = new LruMap();
    private static String defaultAddress = "https://dc1.networkbench.com";
    private static final Logger2 log = LoggerFactory.getLogger();


    public static String getUploadAddress() {

        String uploadAddress = AgentConfig.UPLOAD_ADDRESS;

        log.info("NBSHttpUtils.UPLOAD_ADDRESS is" + uploadAddress);

        if (TextUtils.isEmpty(uploadAddress)) {
            return defaultAddress;
        }

        return uploadAddress;
    }

    public static void putParam(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            params.put(key, value);
        } else {
            // E.g. a 150-char value keeps only chars 0 to 99; null and empty values are stored
            // unchanged.
            int valueLen = value.length() <= 100 ? value.length() : 100;
            value = value.substring(0, valueLen);
            params.put(key, value);
        }
    }

    /**
     * Copies entries in insertion order; returns null rather than a partial object if any step
     * throws.
     */
    public static JsonObject toJsonObject() {
        JsonObject jsonObject = null;
        try {
            jsonObject = new JsonObject();
            for (String key : params.keySet()) {
                jsonObject.addProperty(key, params.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }

        return jsonObject;
    }


    static class LruMap extends LinkedHashMap<String, String> {
        private static final int MAX_ENTRIES = 10;

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > MAX_ENTRIES;
        }
    }
}
