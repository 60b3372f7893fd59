/*
 * Forwards connection events to the service handler thread. A connection posts SERVICE_BIND with
 * the binder; a disconnection posts a reconnect with arg1 0 and the application context.
 */
package com.melvirex.sdk.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;

final class ServiceConnectionImpl implements ServiceConnection {
	final PushService service;

	ServiceConnectionImpl(PushService service) {
		this.service = service;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		Message.obtain(service.handlerHolder.handler, ServiceMessageHandler.SERVICE_BIND, binder).sendToTarget();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		Message.obtain(service.handlerHolder.handler, ServiceMessageHandler.SERVICE_CONNECT , 0, 0, service.context).sendToTarget();
	}
}
