/*
 * Keeps session values (token, interact-token, gray-id, sign_type) as strings in the private
 * SharedPreferences file named user, through static setters and getters. onCreate must be called
 * with a Context before any other method, since each one reads mApp. Writes use apply, which
 * updates the in-memory values at once and saves to disk in the background. liveOut empties all
 * four values.
 */
package com.pelvador.vhss;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class TokenManger {

    public static Context mApp;

    /**
     * The Context stored here stays in a static field and serves every later call.
     */
    public static void onCreate(Context app){
        mApp = app;
    }
    public static void setGrayId(String GrayId){
        SharedPreferences share= mApp.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString("gray-id", GrayId);
        edit.apply();
    }

    public static String getGrayId(){
        SharedPreferences share= mApp.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Returns an empty string when the value was never set.
        return share.getString("gray-id", "");
    }

    public static void setSignType(String SignType){
        SharedPreferences share= mApp.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString("sign_type", SignType);
        edit.apply();
    }

    public static String getSignType(){
        SharedPreferences share= mApp.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Returns 0 both when the value is unset and when it is stored empty, so after liveOut
        // this yields 0.
        String sign_type = share.getString("sign_type", "0");
        if (!TextUtils.isEmpty(sign_type)){
            return share.getString("sign_type", "0");
        }
        return "0";
    }

    public static void setToken(String token){
        SharedPreferences share= mApp.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString("token", token);
        edit.apply();
    }
    public static String getToken(){
        SharedPreferences share= mApp.getSharedPreferences("user", Context.MODE_PRIVATE);
        return share.getString("token", "");
    }
    public static void setInteractToken(String InteractToken){
        SharedPreferences share= mApp.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString("interact-token", InteractToken);
        edit.apply();
    }

    public static String getInteractToken(){
        SharedPreferences share= mApp.getSharedPreferences("user", Context.MODE_PRIVATE);
        return share.getString("interact-token", "");
    }

    /**
     * Stores empty strings rather than removing keys, so the getters then return empty, except
     * getSignType, which turns empty into 0.
     */
    public static void liveOut() {
        setToken("");
        setInteractToken("");
        setGrayId("");
        setSignType("");
    }

    public static void main(String[] args) {

    }
}
