/*
 * Runs one request on the executor thread. It waits up to BIND_TIMEOUT for PushService.remote,
 * adds the listener under its action key, then sends the intent and callback binder in a
 * transaction to the remote service. Any throwable, including the one from a null remote after a
 * timeout, ends in notifyResult with code 4.
 */
package com.melvirex.sdk.service;

import android.content.Context;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import com.melvirex.sdk.callback.ResultListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class SendTask implements Runnable {

	// 等待UPS连接的最长时间, 超时后请求失败
	static final long BIND_TIMEOUT = 10000;

	final PushService service;

	final ResultListener listener;

	final String action;

	final Intent intent;

	final Context context;

	SendTask(PushService service, ResultListener listener, String action, Intent intent, Context context) {
		this.service = service;
		this.listener = listener;
		this.action = action;
		this.intent = intent;
		this.context = context;
	}

	@Override
	public final void run() {
		try {
			if (service.remote == null) {
				synchronized (service.lock) {
					long left = BIND_TIMEOUT, end = System.currentTimeMillis() + left;
					// left is recomputed after each wake, so early wakes do not stretch the total:
					// woken at 3000 ms with no binder, it waits 7000 ms more and stops by 10000.
					while (service.remote == null && left > 0) {
						service.lock.wait(left);
						left = end - System.currentTimeMillis();
					}
				}
			}

			// 添加本地监听器, 需要处理监听器状态的并发管理
			if (listener != null) {
				synchronized (PushService.class) {
					// Lists are CopyOnWriteArrayList, and the contains check means sending twice
					// with the same listener files it once.
					if (!service.listeners.containsKey(action)) {
						service.listeners.put(action, new CopyOnWriteArrayList<ResultListener>());
					}

					List<ResultListener> actionListeners = service.listeners.get(action);

					if (!actionListeners.contains(listener)) {
						actionListeners.add(listener);
					}

				}
			}

			// 发送消息
			dispatchService(service.remote, intent, getCallback(service));
		} catch (Throwable e) {
            // A dead remote also posts a reconnect (arg1 0), so the handler thread drops the
            // binder and binds again.
            if(e instanceof DeadObjectException) {
                Message.obtain(service.handlerHolder.handler, ServiceMessageHandler.SERVICE_CONNECT, 0, 0, context).sendToTarget();
            }
            service.notifyResult(listener, 4, "send " + action + " failed: " + e);
		}
	}

	// aidl的回调对象, 以及其并列的回调处理handler
	private IAidlCallback getCallback(PushService pushService) {
		if (pushService.callbackStub == null) {
			// Main looper, so every listener callback from the remote runs on the main thread.
			pushService.handler = new ListenerHandler(pushService, Looper.getMainLooper());
			pushService.callbackStub = new ActionDispatcher(pushService);
		}
		return pushService.callbackStub;
	}

	// 发送消息至ups service
	private void dispatchService(RemoteBinder remote, Intent intent, IAidlCallback callback) throws RemoteException {
		final String DESCRIPTOR = "com.getui.vendor.push.core.IAIDLInvoke";
		final int DISPATCH_INTENT_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION;
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			// Presence flag before the intent, matching how AidlCallbackStub reads intents.
			_data.writeInt(1);
			intent.writeToParcel(_data, 0);
			_data.writeStrongBinder((callback != null ? callback.asBinder() : null));
			remote.binder.transact(DISPATCH_INTENT_TRANSACTION, _data, _reply, 0);
			// Rethrows an exception written by the remote side, which the catch in run reports to
			// the listener.
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

}
