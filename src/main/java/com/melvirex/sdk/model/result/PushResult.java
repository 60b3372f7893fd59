package com.melvirex.sdk.model.result;

public abstract class PushResult {

	private int code;
	private String reason;

	public PushResult() {
		super();
	}

	public PushResult(int code, String reason) {
		super();
		this.code = code;
		this.reason = reason;
	}

    /**
     * Return result code int.
     *
     * @return the int
     */
    public int getCode() {
		return code;
	}

    /**
     * Sets code.
     *
     * @param code the code
     */
    public void setCode(int code) {
		this.code = code;
	}

    /**
     * Return result reason string.
     *
     * @return the string
     */
    public String getReason() {
		return reason;
	}

    /**
     * Sets reason.
     *
     * @param reason the reason
     */
    public void setReason(String reason) {
		this.reason = reason;
	}

	@Override
	public String toString() {
		
		StringBuilder result= new StringBuilder();
		result.append("ResultCode: ");
		result.append(code);
		result.append(", Reason: ");
		result.append(reason);

		return result.toString();
	}

}
