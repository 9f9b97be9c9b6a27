/*
 * Holds the partner, seller email and app notify url for Alipay. Only the notify url has a setter
 * here; the other two fields only have getters.
 */
package com.cylalix.hxx.find.bean;

/**
 * 支付宝商户信息
 */
public class AlipayBean {

	private String partner;
	private String seller_email;
	private String alipay_app_notify_url;

	public String getPartner() {
		return partner;
	}

	public String getSeller_email() {
		return seller_email;
	}

	public String getAlipay_app_notify_url() {
		return alipay_app_notify_url;
	}

	public void setAlipay_app_notify_url(String alipay_app_notify_url) {
		this.alipay_app_notify_url = alipay_app_notify_url;
	}

}
