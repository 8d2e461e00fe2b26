/*
 * Builds the account requests: login, registration, email verification codes, code checks, changes
 * to username, mobile and password, password recovery and coupon listing. Each method puts an
 * action name and its fields in a map and sends it through HttpUtils_2.post. Login and register
 * expect a User reply, coupons a Coupons reply and the rest a BaseDTO. Calls that act on the
 * signed-in account add userId from CurrentUserApis.
 */
package com.norbelia.mall.api;

import android.app.Activity;

import com.norbelia.mall.api.ApiBase.Callback;
import com.norbelia.mall.http.HttpUtils_2;
import com.norbelia.mall.model.dto.BaseDTO;
import com.norbelia.mall.model.dto.Coupons;
import com.norbelia.mall.model.dto.User;

import java.util.HashMap;
import java.util.Map;

public class UserApis {
    /**
     * 登录
     * @param owner
     * @param mobile 手机号
     * @param password
     * @param callback
     */
    public static void login(Activity owner, String mobile, String password, Callback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "login");
        params.put("mobile", mobile);
        params.put("password", password);
        // The reply is only passed to the callback; nothing here stores the user in
        // CurrentUserApis.
        HttpUtils_2.post(owner, null, params, User.class, callback);
    }

    /**
     * 退出登录
     */
    public static void logout() {
        // Local only: clears the stored user and sends no request.
        CurrentUserApis.logout();
    }
    
    /**
     * 注册
     * @param owner
     * @param email 邮箱
     * @param mobile 手机号
     * @param password
     * @param callback
     */
    public static void register(Activity owner, String email, String mobile, String password, Callback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "register");
        params.put("mobile", mobile);
        params.put("email", email);
        params.put("password", password);
        // Passes a message string where login and the other calls pass null.
        HttpUtils_2.post(owner, "正在注册", params, User.class, callback);
    }
    
    /**
     * 发送验证码
     */
    public static void sendCheckCode(Activity owner, String email, Callback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "sendCAPTCHA");
        // The code is requested by email, while checkCAPTCHA below is keyed by mobile.
        params.put("email", email);
        HttpUtils_2.post(owner, null, params, BaseDTO.class, callback);
    }

    /**
     * 校验验证码
     * @param owner
     * @param mobile 手机号
     * @param _checkCode 验证码
     * @param callback
     */
    public static void requestCheckCode(Activity owner, String mobile, String _checkCode, 
            Callback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "checkCAPTCHA");
        params.put("mobile", mobile);
        // The code goes under the key yzm, the same key findPassword uses.
        params.put("yzm", _checkCode);
        HttpUtils_2.post(owner, null, params, BaseDTO.class, callback);
    }
    /**
     * 修改用户名
     * @param owner
     * @param newUsername
     * @param callback
     */
    public static void changeUsername(Activity owner, String newUsername, Callback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "updateUserName");
        params.put("userName", newUsername);
        params.put("userId", CurrentUserApis.getCurrentUserId());
        HttpUtils_2.post(owner, null, params, BaseDTO.class, callback);
    }
    
    /**
     * 修改电话号码
     * @param owner
     * @param newMobile
     * @param callback
     */
    public static void changeMobile(Activity owner, String newMobile, Callback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "updateUserMobile");
        // Only the new number and userId are sent; no verification code goes with it.
        params.put("mobile", newMobile);
        params.put("userId", CurrentUserApis.getCurrentUserId());
        HttpUtils_2.post(owner, null, params, BaseDTO.class, callback);
    }
    
    /**
     * 修改密码
     * @param owner
     * @param _oldPassword 原密码
     * @param _newPassword 新密码
     * @param callback
     */
    public static void changePassword(Activity owner, String _oldPassword,
            String _newPassword, Callback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "updatePassword");
        // The old password is sent as "password" and the new one as "newPassword"; argument order
        // matters because both are Strings.
        params.put("password", _oldPassword);
        params.put("newPassword", _newPassword);
        params.put("userId", CurrentUserApis.getCurrentUserId());
        HttpUtils_2.post(owner, null, params, BaseDTO.class, callback);
    }

    /**
     * 忘记密码  更改密码
     * @param owner
     * @param checkCode 验证码
     * @param password
     * @param email 邮箱
     * @param callback
     */
    public static void findPassword(Activity owner, String checkCode, String password, String email, Callback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "findPassword");
        // Recovery sends the email and code with the new password and no userId, so it does not
        // read CurrentUserApis.
        params.put("newPassword", password);
        params.put("yzm", checkCode);
        params.put("email", email);
        HttpUtils_2.post(owner, null, params, BaseDTO.class, callback);
    }

    /**
     * 获取代金券
     */
    public static void requestCoupons(Activity _context, Callback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "getGroupvolume");
        // Null when no user is logged in; the same applies to changeUsername, changeMobile and
        // changePassword.
        params.put("userId", CurrentUserApis.getCurrentUserId());
        // Takes the Activity as _context but passes it the same way the other calls pass owner.
        HttpUtils_2.post(_context, null, params, Coupons.class, callback);
    }

}
