/*
 * Receives callback intents from the remote service on a binder thread and renames the remote
 * action extra to the local key that listeners were filed under. It then posts the intent to
 * PushService.handler, whose ListenerHandler delivers it on the main thread. Request replies map
 * to the action names sendRequest used, and push notices map to keys in payloadActions.
 */
package com.melvirex.sdk.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

/**
 * ups service返回消息转发
 */
final class ActionDispatcher extends AidlCallbackStub {

	final PushService service;

	ActionDispatcher(PushService service) {
		this.service = service;
	}

	/**
	 * 将ups service返回的action映射为本地action，并转发给监听处理handler
	 */
	@Override
	public final void dispatchIntent(Intent intent) {
		String action = intent.getStringExtra("action");
		if (action == null) {
			return;
		}

		switch (action) {
			case "token":
				action = "ups.register";
				break;
			case "payload":
				action = "com.getui.vendor.action.payload";
				break;
			case "heartbeat":
				action = "com.getui.vendor.action.heartbeat";
				break;
			case "heartbeatSetting":
				action = "com.getui.vendor.action.setheartbeat";
				break;
			case "isOnline":
				action = "com.getui.vendor.action.onlineState";
				break;
			case "chcidChanged":
				action = "com.getui.vendor.action.chcidChanged";
				break;
			case "turnOn":
				action = "ups.turnOn";
				break;
			case "turnOff":
				action = "ups.turnOff";
				break;
			case "serviceStart":
				action = "com.getui.vendor.action.start";
				break;
			case "serviceStop":
				action = "com.getui.vendor.action.stop";
				break;
			case "notification_arrived":
			// Both notification events share one local key; the original action extra stays in the
			// intent, so listeners can still tell arrival from click.
			case "notification_clicked":
				action = "com.getui.vendor.action.notification";
				break;
			case "unRegister":
				action = "ups.unregister";
				break;
			// Unknown actions pass through unchanged, so a listener filed under the raw remote
			// name would still receive them.
			default:
				break;
		}

		if (TextUtils.isEmpty(action)) {
			return;
		}

		// The intent is the message object and the mapped action travels in the message data,
		// where ListenerHandler reads it.
		Message message = Message.obtain(service.handler, 0, intent);
		Bundle data = new Bundle();
		data.putString("action", action);
		message.setData(data);
		message.sendToTarget();
	}

}
