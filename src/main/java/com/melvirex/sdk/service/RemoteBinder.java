/*
 * Holds the remote service binder that SendTask transacts on and ServiceMessageHandler unlinks on
 * reconnect.
 */
package com.melvirex.sdk.service;

import android.os.IBinder;

final class RemoteBinder {
	
	// 远程AIDL binder对象
	IBinder binder;

	RemoteBinder(IBinder binder) {
		this.binder = binder;
	}

}
