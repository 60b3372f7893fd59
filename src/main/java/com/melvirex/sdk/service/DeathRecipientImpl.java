/*
 * When the remote service process dies, posts a reconnect (arg1 of 0) to the service handler
 * thread, which drops the dead binder and binds again.
 */
package com.melvirex.sdk.service;

import android.os.IBinder;
import android.os.Message;

final class DeathRecipientImpl implements IBinder.DeathRecipient {
	final PushService service;

	DeathRecipientImpl(PushService service) {
		this.service = service;
	}

	@Override
	public final void binderDied() {
		Message.obtain(service.handlerHolder.handler, ServiceMessageHandler.SERVICE_CONNECT , 0, 0, service.context).sendToTarget();
	}
}
