/*
 * Holds fixed Alipay settings: partner id, seller account, merchant PKCS8 private key and Alipay
 * public key. It also holds two integer flags that tell SDK pay results from query results.
 */
package com.obvotix.app.alipay;

public final class AlipayKeys {

	// 合作身份者id，以2088开头的16位纯数字
	public static final String PARTNER = "YOUR_PARTNER_ID";
	// 收款支付宝账号
	public static final String SELLER = "seller@shop.example";
	// 商户私钥，PKCS8格式
	public static final String RSA_PRIVATE = "";
	// 支付宝公钥
	public static final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDLYkaw/XQsW3r63907HL+S5fWkIII0ktKdrKp2JuesR2O/hOftRNxLt2s6MX9SkbVsT4ZkN4ZNmVG665t7HqDGIOvzy50n0InG7tym/grpUzDipL5UZuU774el2JhNfKKPdyiAZf/x/U1YIpUvbmYwBB66BpXtx3iwXfAR73C86QIDAQAB";

	/**
	 * SDK支付
	 */
	public static final int SDK_PAY_FLAG = 1;
	/**
	 * SDK查询
	 */
	public static final int SDK_CHECK_FLAG = 2;

}
