package com.cylalix.hxx.work.http;

/**
 * The work module's name for the app's HTTP client, {@link com.cylalix.wicity.core.afinal.FinalHttp}.
 */
public class FinalHttp extends com.cylalix.wicity.core.afinal.FinalHttp {

	public FinalHttp() {
		super();
	}

	/**
	 * @see com.cylalix.wicity.core.afinal.FinalHttp#FinalHttp(int, int, int, int)
	 */
	public FinalHttp(int httpConnectCount, int httpTimeOut, int httpReConnTimes,
			int httpConnectionPoolSize) {
		super(httpConnectCount, httpTimeOut, httpReConnTimes, httpConnectionPoolSize);
	}
}
