/*
 * Scans server response text for signs of an expired login. On a match, it sets the IsLogin flag
 * in the USER preferences to false, showing a toast first only if the flag was true. interceptor
 * also opens LoginActivity for a result, while interceptor_nologin only resets the flag.
 * Fragment_interceptor works on a fragment's activity and also treats an HTML page as an expired
 * login. Each method returns true to let the caller go on and false to stop.
 */
package com.ixlalio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.ixlalio.activity.LoginActivity;

public class HttpClientInterceptor {
    static SharedPreferences sp = null;
    private static boolean loggedOut = false;

    /**
     * 网络请求拦截器
     * return 返回是否拦截，true 不拦截，false 拦截
     *
     * @param response response字符串
     * @param context  当前上下文
     * @param code     跳转登录页时使用的请求码
     * @return true 不拦截，false 拦截
     */
    public static boolean interceptor(String response, Context context,
                                      int code) {
        boolean flag;
        Log.d(context.toString(), response);
        sp = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        // A plain substring match anywhere in the text, so any response containing "gotoLogin",
        // even inside a data field, is treated as an expired login; a null response fails here.
        if (response.contains("gotoLogin") || response.contains("// 跳转回去（客户端）")) {
            if (sp.getBoolean("IsLogin", false)) {
                Toast.makeText(context, "登录已超时,请重新登录", Toast.LENGTH_SHORT).show();
            }
            // The flag is cleared after the toast check, so a second expired response shows no
            // toast.
            sp.edit().putBoolean("IsLogin", false).apply();
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("WelcomeToLogin", false);
            ((Activity) context).startActivityForResult(intent, code);
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

    public static boolean interceptor_nologin(String response, Context context,
                                              int code) {
        boolean flag;
        Log.d(context.toString(), response);
        sp = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        if (response.contains("gotoLogin") || response.contains("// 跳转回去（客户端）")) {
            if (sp.getBoolean("IsLogin", false)) {
                Toast.makeText(context, "登录已超时,请重新登录", Toast.LENGTH_SHORT).show();
            }
            sp.edit().putBoolean("IsLogin", false).apply();
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

    public static boolean Fragment_interceptor(String response, Fragment frag) {
        boolean flag;
        Log.d(frag.toString(), response);
        // A fragment detached from its activity has no screen left to handle the response.
        if (frag.getActivity() == null) {
            // Returns the same false as an expired login, but without changing IsLogin.
            return false;
        }
        sp = frag.getActivity().getSharedPreferences("USER", Context.MODE_PRIVATE);
        // Unlike the activity versions, any response starting an HTML page also counts as an
        // expired login.
        if (response.contains("gotoLogin") || response.contains("<!DOCTYPE html")) {
            if (sp.getBoolean("IsLogin", false)) {
                Toast.makeText(frag.getActivity(), "登录已超时,请重新登录", Toast.LENGTH_SHORT).show();
            }

            sp.edit().putBoolean("IsLogin", false).apply();
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }


}
