/*
 * Singleton hub between the SDK and the remote service. sendRequest resolves a system service for
 * the push action, asks the handler thread to bind it, stamps the intent with the saved token and
 * package name, and queues a SendTask on a single-thread executor. That task waits for the binder
 * that onServiceBound publishes under lock, files the listener by action, and transacts. Replies
 * return through ActionDispatcher and ListenerHandler.
 */
package com.melvirex.sdk.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.melvirex.sdk.callback.ReRegisterCallback;
import com.melvirex.sdk.callback.ResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 此类是SDK与UPS Service进行交互的处理类 <br/>提供与UPS通信的AIDL接口对象, 其具备以下功能: <br/>
 * 1. 初始化SDK连接UPS的binder对象, 初始化客户端的消息处理Handler<br/>
 * 2. 请求UPS的服务, 管理监听UPS服务响应和通知的Listeners<br/>
 * 3. 接受和处理UPS的服务响应和通知
 */
public class PushService {

	private static PushService instance;

	/**
	 * Application context, taken from the first context passed to initService and used for results
	 * and rebinding.
	 */
	Context context;

	/**
	 * Listeners per local action key, read and changed under the PushService.class lock in
	 * SendTask and ListenerHandler.
	 */
	final Map<String, List<ResultListener>> listeners = new HashMap<>();

	HandlerHolder handlerHolder;

	ServiceConnection serviceConnection = new ServiceConnectionImpl(this);

	IBinder.DeathRecipient deathRecipient = new DeathRecipientImpl(this);

	/**
	 * Volatile so the executor thread's unlocked null check sees the binder published from the
	 * handler thread.
	 */
	volatile RemoteBinder remote;

	/**
	 * Result of the last bindService call; while true, a connect message with arg1 1 does not bind
	 * again.
	 */
	volatile boolean bound = false;

	final Object lock = new Object();

	/**
	 * One worker thread, so requests are transacted in the order sendRequest queued them.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	IAidlCallback callbackStub;

	Handler handler;

	private ReRegisterCallback reRegisterCallback;

	/**
	 * Static and kept once resolved, so the package query in initService stops running after a
	 * system service is found.
	 */
	public static String servicePackage;

	public static String serviceName;

	private PushService() {
		handlerHolder = new HandlerHolder(this);
	}

	public static PushService getInstance() {
		if (instance == null) {
			instance = new PushService();
		}
		return instance;
	}

	/**
	 * Local keys whose listeners stay registered after delivery; listeners of every other action
	 * are cleared once notified.
	 */
	static final List<String> payloadActions = new ArrayList<>();

	static {
		payloadActions.add("com.getui.vendor.action.payload");
		payloadActions.add("com.getui.vendor.action.heartbeat");
		payloadActions.add("com.getui.vendor.action.onlineState");
		payloadActions.add("com.getui.vendor.action.chcidChanged");
		payloadActions.add("com.getui.vendor.action.notification");
	}

	/**
	 * locate the ups service and request a connection to it
	 * @param context context
	 * @return false if no ups service is installed as a system app
	 */
	private boolean initService(Context context) {
		if (this.context == null) {
			this.context = context.getApplicationContext();
		}

		if(TextUtils.isEmpty(servicePackage) || TextUtils.isEmpty(serviceName)){
			boolean hasService = false;
			PackageManager pm = context.getPackageManager();
            Intent pushService = new Intent("com.getui.vendor.action.push");
            // The first match from a system app is used; if none matches, false is returned and
            // sendRequest reports code 1.
            List<ResolveInfo> list = pm.queryIntentServices(pushService, PackageManager.GET_SIGNATURES);
            Iterator<ResolveInfo> iterator = list.iterator();
			while(iterator.hasNext()){
				ResolveInfo resolveInfo = iterator.next();
				// 只连接系统预装的UPS, 其他应用声明同一action的服务不予信任
				if ((resolveInfo.serviceInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					continue;
				}
				servicePackage = resolveInfo.serviceInfo.packageName;
				serviceName = resolveInfo.serviceInfo.name;
				hasService = true;
				break;
			}
			if (!hasService) {
				return false;
			}

		}

		// 最多只连接一次UPS
		Message.obtain(handlerHolder.handler, ServiceMessageHandler.SERVICE_CONNECT, 1, 0, context).sendToTarget();
		return true;
	}

	/**
	 * 向UPS Service发送消息请求的公共方法
	 *
	 * @param action
	 *            the action
	 * @param extras
	 *            extras携带的数据
	 * @param listener
	 *            the listener
	 */
	public final void sendRequest(Context context, String action, Bundle extras, ResultListener listener) {
		if(!initService(context)){
			notifyResult(listener, 1, "ups service is not installed! ");
			return;
		}

		Intent intent = new Intent();
		intent.setAction(action);
		SharedPreferences sp = context.getSharedPreferences("push", Context.MODE_PRIVATE);
		// Empty until TokenCallback saves a token on a successful register; UnregisterCallback
		// sets it back to empty.
		String token = sp.getString("token", "");
		intent.putExtra("token", token);
		intent.putExtra("pkg", context.getPackageName());

		if (extras != null) {
			// Added last, so an extras key named token or pkg replaces the value set above.
			intent.putExtras(extras);
		}
		executor.execute(new SendTask(this, listener, action, intent, context));
	}

	// 内部方法 回调监听器
	public final void notifyResult(ResultListener listener, int resultCode, String message) {
		// Runs synchronously on the caller's thread, unlike remote replies, which arrive on the
		// main thread.
		if (listener == null) {
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("resultCode", resultCode);
		intent.putExtra("reason", message);
		listener.onResult(context, intent);
	}

	// 内部方法 当binder连接成功时调用
	boolean onServiceBound(IBinder binder) {
		// Only the first binder is taken while remote is unset; a false return leaves pending
		// connect and bind messages queued.
		if (binder != null && remote == null) {
			try {
				synchronized (lock) {
					remote = new RemoteBinder(binder);
					lock.notifyAll();
				}
				// Linked so that the remote process dying triggers DeathRecipientImpl's reconnect.
				binder.linkToDeath(deathRecipient, 0);
			} catch (Throwable ignored) {
			}

			// ReRegisterCallback is subscribed only while the key is absent; once SendTask files
			// it, the key stays because that list is never cleared.
			if (!listeners.containsKey("com.getui.vendor.action.chcidChanged")) {
				if(reRegisterCallback == null){
					reRegisterCallback = new ReRegisterCallback();
				}
				Bundle extras = new Bundle();
				extras.putString("pkg", context.getPackageName());
				sendRequest(context, "com.getui.vendor.action.chcidChanged", extras, reRegisterCallback);
			}

			return true;
		}
		return false;
	}

}
