/*
 * Register or unregister result; only TokenCallback sets the token, which stays null when built
 * with the code and reason constructor.
 */
package com.melvirex.sdk.model.result;

public class TokenResult extends PushResult {
	
	private String token;
	  
	public TokenResult() {
		super();
	}

	public TokenResult(int code, String reason) {
		super(code, reason);
	}
	 
	public String getToken() {
		return token;
	}
	
	public void setToken(String token) {
		this.token = token;
	}

}
