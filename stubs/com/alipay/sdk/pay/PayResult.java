// Stand-in for the Alipay SDK's result parser (com.alipay.sdk.pay.PayResult), which no registry
// serves: splits "resultStatus={..};memo={..};result={..}" into its three parts.
package com.alipay.sdk.pay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayResult {
	// A value runs to the "}" that is followed by ";name={" or by the end, so braces and ";"
	// inside the result (the signed order) stay in it.
	private static final Pattern PART = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		Matcher m = PART.matcher(rawResult);
		while (m.find()) {
			String name = m.group(1);
			if ("resultStatus".equals(name)) {
				resultStatus = m.group(2);
			} else if ("result".equals(name)) {
				result = m.group(2);
			} else if ("memo".equals(name)) {
				memo = m.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
