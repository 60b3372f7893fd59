package com.melvirex.sdk.callback;

import android.content.Context;
import android.content.Intent;

/**
 * result listener
 */
public interface ResultListener {
    /**
     * on-result method
     *
     * @param context current context
     * @param intent  on-result intent
     */
    void onResult(Context context, Intent intent);
}
