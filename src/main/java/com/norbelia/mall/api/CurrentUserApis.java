/*
 * Keeps the signed-in user in a static field mirrored as JSON under the "current_user" preference,
 * so login state survives restarts. The static block restores that user when the class loads.
 * saveCurrentUser and logout change memory and storage together. The last username is also stored
 * as JSON under the "pass" key.
 */
package com.norbelia.mall.api;

import android.util.Pair;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.norbelia.mall.model.TTUser;
import com.norbelia.mall.util.TuanUtils;

import java.util.HashMap;
import java.util.Map;

public class CurrentUserApis {
    /**
     * Null means logged out; isLogin and getCurrentUserId both test this.
     */
    private static TTUser currentUser;

    static {
        String current_user = TuanUtils.getPrefs().getString("current_user", null);
        if (current_user != null) {
            Gson gson = new Gson();
            // gson is non-null, so the negated instanceof test is always false and parsing goes
            // through NBSGsonInstrumentation.
            currentUser = !(gson instanceof Gson) ? gson.fromJson(current_user, TTUser.class)
                    : NBSGsonInstrumentation.fromJson(gson, current_user, TTUser.class);
        }


    }

    public static boolean isLogin() {
        return currentUser != null;
    }

    public static TTUser getCurrentUser() {
        return currentUser;
    }

    public static String getCurrentUserId() {
        return !isLogin() ? null : getCurrentUser().id;
    }

    public static void saveCurrentUser() {
        // Writes the in-memory user back to preferences; does nothing when logged out.
        if(currentUser != null)
            saveCurrentUser(currentUser);
    }
    public static void saveCurrentUser(TTUser user) {
        // Memory is set before the write, so getCurrentUser returns this user even if the commit
        // fails.
        currentUser = user;
        Gson gson = new Gson();
        String json = !(gson instanceof Gson) ? gson.toJson(user) : NBSGsonInstrumentation.toJson(gson, user);
        System.out.println("save json:" +json);
        TuanUtils.getPrefs().edit().putString("current_user", json).commit();
    }

    /** 退出登录 */
    public static void logout() {
        currentUser = null;
        // Removing the key, rather than storing null, leaves the static block no saved user to
        // restore on the next launch.
        TuanUtils.getPrefs().edit().remove("current_user").commit();
    }

    /** 保存 用户名；密码不保存在本地，登录时由用户输入、服务器校验 */
    public static void saveUserLoginInfo(String username, String pass) {
        Map<String, String> loginInfo = new HashMap<String, String>();
        loginInfo.put("username", username);

        Gson gson = new Gson();
        TuanUtils.getPrefs().edit().putString("pass", !(gson instanceof Gson) ? gson.toJson(loginInfo)
                : NBSGsonInstrumentation.toJson(gson, loginInfo)).commit();
    }

    /** 获取保存的用户名（密码不保存，为 null） */
    public static  Pair<String, String> getUserLoginInfo() {
        String pass = TuanUtils.getPrefs().getString("pass", "");
        Gson gson = new Gson();
        Map<String, String> loginInfo = (Map) (!(gson instanceof Gson) ? gson.fromJson(pass, HashMap.class)
                : NBSGsonInstrumentation.fromJson(gson, pass, HashMap.class));
        // Returns null when the stored text parses to nothing, so callers must check before
        // reading the pair.
        return loginInfo == null ? null : Pair.create(loginInfo.get("username"), loginInfo.get("pass"));
    }
}
