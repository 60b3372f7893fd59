/*
 * Result holding only a code and reason, as built by PushSwitchCallback.
 */
package com.melvirex.sdk.model.result;

public class CodeResult extends PushResult {

	public CodeResult(int code, String reason) {
		super(code, reason);
	}
	  
}
