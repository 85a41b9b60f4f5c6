/*
 * Splits a semicolon-separated payment result string into status, result and memo, each taken from
 * a key={value} part. Null or empty input leaves all three as empty strings, and so does a part
 * whose braces do not match.
 */
package com.dradalio.xiaoxin.pay;

import android.text.TextUtils;

/**
 * 支付宝的支付结果, 形如 resultStatus={9000};result={...};memo={...}。
 * resultStatus 为 "9000" 表示支付成功, "8000" 表示结果确认中。
 */
public class PayResult {
	private String resultStatus = "";
	private String result = "";
	private String memo = "";

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		String[] resultParams = rawResult.split(";");
		for (String resultParam : resultParams) {
			// resultStatus is tested before result because it also starts with "result" and would
			// otherwise fall into the result branch.
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result")) {
				result = getValue(resultParam, "result");
			} else if (resultParam.startsWith("memo")) {
				memo = getValue(resultParam, "memo");
			}
		}
	}

	/** 取 key={value} 里的 value */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		if (!content.startsWith(prefix) || !content.endsWith("}")) {
			return "";
		}
		return content.substring(prefix.length(), content.length() - 1);
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
