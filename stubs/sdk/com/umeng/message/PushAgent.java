// Stand-in for UMeng's push SDK (com.umeng.message), which no registry serves: no push service is
// reached. The registration id is this install's device token, made once and kept in the app's
// preferences.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {
    private static final String PREFS = "umeng_push_stand_in";
    private static final String KEY_TOKEN = "registration_id";

    private final Context context;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushAgent getInstance(Context context) {
        // Each call builds a new agent, unlike UMeng's getInstance, which hands back one shared
        // instance.
        return new PushAgent(context);
    }

    /** Push statistics: nothing is sent. */
    public void onAppStart() {
    }

    public String getRegistrationId() {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
