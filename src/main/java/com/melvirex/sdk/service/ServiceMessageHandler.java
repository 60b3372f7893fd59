/*
 * Handles bind and connect messages on the dedicated handler thread, so remote and bound change on
 * one thread. SERVICE_BIND publishes the binder through onServiceBound; SERVICE_CONNECT binds the
 * resolved service, first dropping the old binder when arg1 is 0.
 */
package com.melvirex.sdk.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

final class ServiceMessageHandler extends Handler {

	final HandlerHolder holder;
	final PushService service;

	static final int SERVICE_BIND = 1;

	static final int SERVICE_CONNECT = 2;

	ServiceMessageHandler(HandlerHolder holder, Looper looper, PushService service) {
		super(looper);
		this.holder = holder;
		this.service = service;
	}

	public final void handleMessage(Message msg) {
		try {
			switch (msg.what) {
				case SERVICE_BIND:
					// 用ups service传过来的binder初始化远程代理对象
					if (holder.service.onServiceBound((IBinder) msg.obj)) {
						// After a successful bind, queued connect and bind messages are dropped.
						removeMessages(SERVICE_CONNECT);
						removeMessages(SERVICE_BIND);
					}
					break;
				case SERVICE_CONNECT:
					Context context = (Context) msg.obj;
					boolean reconnect = msg.arg1 == 0;

					//重连binder
					PushService pushService = holder.service;
					// Clearing remote makes later SendTasks wait for the new binder.
					if (reconnect && pushService.remote != null) {
						try {
							pushService.remote.binder.unlinkToDeath(pushService.deathRecipient, 0);
						}catch (Throwable ignored){
						}
						pushService.remote = null;
						pushService.bound = false;
					}
					if (!pushService.bound) {
						Intent intent = new Intent();
						intent.setType(context.getPackageName());
						intent.setClassName(PushService.servicePackage, PushService.serviceName);
						// bound stores whether binding started, so a later connect message with
						// arg1 1 does not bind again.
						pushService.bound = context.bindService(intent, pushService.serviceConnection, Context.BIND_AUTO_CREATE);
					}

					break;
				default:
					break;
			}
		} catch (Throwable ignored) {
		}
	}

}
