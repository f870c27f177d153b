/*
 * Base of a parsed API reply. A JSONObject is set with setJson or parseFrom, and parse() then
 * copies dtag, retCode, errCode and msg out of it. isSuccess() is errCode == 0. Negative codes are
 * set on the client through setErrorCode, which also fills errorMessage from a fixed table.
 */
package com.lannofen.life.base;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiResponse {

	/**
	 * Client-side error codes (all negative) mapped to their Chinese message texts; setErrorCode
	 * looks codes up here.
	 */
	private static final Map<Integer, String> ERROR_MESSAGES = new HashMap<Integer, String>();

	static {
		ERROR_MESSAGES.put(-1, "客户侧一般错误");
		ERROR_MESSAGES.put(-2, "JSON解析错误");
		ERROR_MESSAGES.put(-3, "HTTP连接超时");
		ERROR_MESSAGES.put(-4, "HTTP读取超时");
	}

	protected JSONObject json = null;

	/** 0:成功，非0表示失败 */
	public int errCode = -1;
	public int retCode = 0;

	public String errorMessage = null;
	public String dtag = null;
	/** 错误信息 */
	public String msg = null;

	public final void setErrorCode(int errCode) {
		this.errCode = errCode;
		// Only a nonzero code found in the table replaces errorMessage. Code 0 or an unmapped code
		// leaves the previous text as it was.
		if (errCode != 0) {
			String message = ERROR_MESSAGES.get(errCode);
			if (message != null) {
				this.errorMessage = message;
			}
		}
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}

	public boolean parse() {
		return this.parseJson();
	}

	public void parseFrom(JSONObject data) {
		this.setJson(data);
		this.parse();

	}

	protected final boolean parseJson() {
		boolean result = false;
		// With no JSON set it returns false and errCode keeps its -1 default, so isSuccess() stays
		// false.
		if (this.json != null) {
			try {
				this.dtag = this.json.optString("dtag", "");
				this.retCode = this.json.optInt("retCode", 0);
				// A missing errCode key reads as 0, so a reply without it counts as success. msg
				// is read only for nonzero codes.
				this.errCode = this.json.optInt("errCode", 0);
				if (this.errCode != 0) {
					this.msg = this.json.optString("msg", "");
				}
				result = true;
			} catch (Exception ex) {
				// Any exception while reading marks the reply as a JSON parse error (-2) and
				// returns false.
				this.setErrorCode(-2);
			}
		}
		return result;
	}

	public final boolean isSuccess() {
		return (this.errCode == 0);
	}

	public JSONObject getJson() {
		return json;
	}

}
