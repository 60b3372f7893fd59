/*
 * Starts a dedicated thread whose looper runs ServiceMessageHandler, so binding and reconnect
 * messages are handled one at a time off the main thread.
 */
package com.melvirex.sdk.service;

import android.os.Handler;
import android.os.HandlerThread;

final class HandlerHolder {

	final PushService service;

	Handler handler;

	HandlerHolder(PushService service) {
		this.service = service;

		HandlerThread thread = new HandlerThread("UPS-SERVICE-HANDLER");
		thread.start();
		handler = new ServiceMessageHandler(this, thread.getLooper(), service);
	}
}
