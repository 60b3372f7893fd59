package com.melvirex.sdk.service;

import android.content.Intent;
import android.os.IInterface;

/**
 * aidl cb interface
 */
public interface IAidlCallback extends IInterface {

	/**
	 * intent action
	 *
	 * @param intent data intent
	 */
	void dispatchIntent(Intent intent);

}
