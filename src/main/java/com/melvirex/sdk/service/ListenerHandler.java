/*
 * Delivers the intents that ActionDispatcher posts, on the main looper, while holding the
 * PushService.class lock that SendTask also takes when adding listeners, so a list cannot gain a
 * listener mid-delivery.
 */
package com.melvirex.sdk.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melvirex.sdk.callback.ResultListener;

import java.util.List;

/**
 * 监听处理handler，处理过程如下：<br/><br/>
 *
 * 1. 通过本地监听Map获取消息对应的监听器列表
 *
 * 2. 将消息通知给对应action的结果接收监听器
 * <p>
 * 3. 除 {@link PushService#payloadActions} 中的action外，通知后清空监听器列表
 *
 */
final class ListenerHandler extends Handler {

	final PushService service;

	// 初始化处理handler
	ListenerHandler(PushService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	// 處理回調
	@Override
	public final void handleMessage(Message msg) {
		Intent intent = (Intent) msg.obj;

		String action = msg.getData().getString("action");

		// 调用listener回调处理结果之前是锁PushService的listeners队列
		synchronized (PushService.class) {

			List<ResultListener> actionListeners = service.listeners.get(action);
			//没有对应的结果返回监听器，不再调用
			if (actionListeners == null) {
				return;
			}
			for (ResultListener l : actionListeners) {
				try {
					// Each listener's exception is swallowed so the rest of the list is still
					// notified.
					l.onResult(service.context, intent);
				} catch (Throwable ignore) {
				}
			}

			// 推送消息、心跳、在线状态、cid变化、通知的监听器在通知后保留
			if (!PushService.payloadActions.contains(action)) {
				// The emptied list stays in the map, so the key remains present for later
				// registrations.
				actionListeners.clear();
			}
		}

	}

}
