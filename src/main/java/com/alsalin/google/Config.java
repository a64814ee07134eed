/*
 * Holds compile-time constants for Google Play billing, install tracking and offer-wall setup: a
 * public key with a salt, plus app ids and keys.
 */
package com.alsalin.google;

public class Config {
	/** Billing相关
	 * 
	 * key:RSA的一个公钥；
	 * salt:混淆key的混淆码.
	 * 
	 */
	public static final String googlePlayAppKey = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
	/**
	 * Paired with googlePlayAppKey for billing use.
	 */
	public static final byte[] googlePlayAppKeySalt = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	
	/** Mobileapp相关
	 * 
	 */
	public static final String mobileappId="YOUR_MOBILEAPP_ID";
	public static final String mobileappAdvertiserId="YOUR_MOBILEAPP_ADVERTISER_ID";
	public static final String mobileappConversionKey="YOUR_MOBILEAPP_CONVERSION_KEY";
	/** TapJoy相关
	 * 
	 */
	public static final String tapJoyAppId = "YOUR_TAPJOY_APP_ID"; 
	/**
	 * Static final strings are inlined into callers when compiled, so changing one means
	 * rebuilding its users.
	 */
	public static final String tapJoyAppKey = "YOUR_TAPJOY_APP_KEY";

	public static final String tapJoyFreshId = "YOUR_TAPJOY_FRESH_ID";
}
