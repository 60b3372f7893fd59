/*
 * Converts the raw result intent of a push on/off request into a CodeResult for the subclass; a
 * missing resultCode extra reads as 0.
 */
package com.melvirex.sdk.callback;

import android.content.Context;
import android.content.Intent;

import com.melvirex.sdk.model.result.CodeResult;

/**
 * The type Push switch callback.
 */
public abstract class PushSwitchCallback implements ResultListener {

    /**
     * on-result method
     *
     * @param result the result
     */
    public abstract void onResult(CodeResult result);

    /**
     * Final, so subclasses only implement the typed onResult and cannot bypass the conversion.
     */
    @Override
    public final void onResult(Context context, Intent intent) {
        CodeResult result = new CodeResult(
                intent.getIntExtra("resultCode", 0),
                intent.getStringExtra("reason"));

        onResult(result);
    }
}
