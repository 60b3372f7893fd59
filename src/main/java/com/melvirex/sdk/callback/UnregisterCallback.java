/*
 * Turns an unregister result intent into a TokenResult without a token for the subclass; on code 0
 * it then blanks the "token" entry in the "push" preferences, so later requests carry an empty
 * token.
 */
package com.melvirex.sdk.callback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melvirex.sdk.model.result.TokenResult;

/**
 * unregister callback
 */
public abstract class UnregisterCallback implements ResultListener {

    /**
     * on-unregister method
     *
     * @param result the result
     */
    public abstract void onResult(TokenResult result);

    @Override
    public final void onResult(Context context, Intent intent) {
        int resultCode = intent.getIntExtra("resultCode", 0);
        String reason = intent.getStringExtra("reason");

        TokenResult rs = new TokenResult(resultCode, reason);
        onResult(rs);

        if (resultCode == 0) {
            try {
                SharedPreferences sp = context.getSharedPreferences("push", Context.MODE_PRIVATE);
                // Any failure writing the preferences is swallowed; the subclass has already
                // received the result by this point.
                sp.edit().putString("token", "").apply();
            }catch (Throwable ignored){
            }

        }
    }
}
