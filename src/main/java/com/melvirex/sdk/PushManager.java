/*
 * Public entry point that turns register, unregister and push on/off calls into PushService
 * requests. Each request is keyed by an action name, and the given callback waits under that name
 * for the reply. Argument errors and the register throttle are reported straight to the callback
 * through notifyResult, without contacting the remote service.
 */
package com.melvirex.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.melvirex.sdk.util.AppUtils;
import com.melvirex.sdk.callback.PushSwitchCallback;
import com.melvirex.sdk.callback.TokenCallback;
import com.melvirex.sdk.callback.UnregisterCallback;
import com.melvirex.sdk.service.PushService;

/**
 * The type Push manager.
 */
public class PushManager {

    /**
     * Result code given to callbacks when the context or appid is missing.
     */
    private static final int ERROR_FAILED = 4;

    private static PushManager instance;

    /**
     * Elapsed-realtime of the last accepted register call; 0 means none yet, so the first call is
     * never throttled.
     */
    private long lastRegisterTime = 0;

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null)
                    instance = new PushManager();
            }
        }

        return instance;
    }

    private PushManager() {

    }

    /**
     * 应用向服务器注册，可以从 {@link TokenCallback} 回调中获取 token <p>
     * <p/>
     * •  在 10 秒内调用两次或多次 register，客户端会拿到 1002（调用太频繁，请检查代码）错误码
     *
     * @param context       the context
     * @param appid         应用的 APPID
     * @param name          未使用
     * @param sign          未使用
     * @param tokenCallback 注册状态回调，注册结果会异步回调此类函数。
     */
    public void register(Context context, String appid, String name, String sign, TokenCallback tokenCallback) {
        // The name and sign arguments are never read; only context and appid are checked.
        boolean hasArgs = context != null
                && !TextUtils.isEmpty(appid);

        if (!hasArgs) {
            PushService.getInstance().notifyResult(tokenCallback, ERROR_FAILED, "context or appid is empty");
            return;
        }

        //10秒一次注册
        if (lastRegisterTime != 0 && SystemClock.elapsedRealtime() - lastRegisterTime < 10000) {
            // Example: an accepted call at elapsed 50000 ms makes a call at 55000 fail here with
            // 1002 (5000 < 10000), while a call at 60000 passes because the check is strict.
            PushService.getInstance().notifyResult(tokenCallback, 1002, "please wait 10 seconds since most recent register");
            return;
        }
        // Recorded before the request is sent, so a request that later fails still blocks another
        // register for 10 seconds.
        lastRegisterTime = SystemClock.elapsedRealtime();

        Bundle extras = new Bundle();
        extras.putString("appid", appid);

        String appName = AppUtils.getAppName(context);
        extras.putString("appname", appName);

        // The remote token reply is mapped back to this same action name by ActionDispatcher,
        // which is how the callback receives it.
        PushService.getInstance().sendRequest(context, "ups.register", extras, tokenCallback);
    }

    /**
     * 应用向服务器注销，注销结果通过 {@link UnregisterCallback} 回调 <p>
     */
    public void unregister(Context context, UnregisterCallback unregisterCallback) {
        // No extras are sent; the stored token and package name that sendRequest adds identify the
        // app.
        PushService.getInstance().sendRequest(context, "ups.unregister", null, unregisterCallback);
    }

    /**
     * 开启推送服务
     */
    public void turnOnPush(Context context, PushSwitchCallback pushSwitchListener) {
        if (context == null) {
            PushService.getInstance().notifyResult(pushSwitchListener, ERROR_FAILED, "call - > turnOnPush failed, context = null");
            return;
        }

        PushService.getInstance().sendRequest(context, "ups.turnOn", null, pushSwitchListener);
    }

    /**
     * 关闭推送服务
     */
    public void turnOffPush(Context context, PushSwitchCallback pushSwitchListener) {
        if (context == null) {
            PushService.getInstance().notifyResult(pushSwitchListener, ERROR_FAILED, "call - > turnOffPush failed, context = null");
            return;
        }

        PushService.getInstance().sendRequest(context, "ups.turnOff", null, pushSwitchListener);
    }


}
