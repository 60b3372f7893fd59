/*
 * Listener for chcid change notices: on code 0 with a non-empty appid it registers again through
 * PushManager with no callback, so throttle or argument failures of that register are dropped by
 * notifyResult.
 */
package com.melvirex.sdk.callback;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melvirex.sdk.PushManager;

/**
 * register again with the returned appid when the chcid changes
 */
public final class ReRegisterCallback implements ResultListener {

    @Override
    public final void onResult(Context context, Intent intent) {
        if (intent.getIntExtra("resultCode", 0) != 0) {
            return;
        }

        String appid = intent.getStringExtra("appid");
        if (!TextUtils.isEmpty(appid)) {
            PushManager.getInstance().register(context, appid, null, null, null);
        }
    }
}
