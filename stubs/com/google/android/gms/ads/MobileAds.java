// Stand-in for the ad service's entry point, not the real SDK: it only keeps the
// configuration it is given.
package com.google.android.gms.ads;

public class MobileAds
{
	static RequestConfiguration requestConfiguration;

	/**
	 * Affects no ad loading here, unlike the SDK.
	 */
	public static void setRequestConfiguration( RequestConfiguration configuration )
	{
		requestConfiguration = configuration;
	}
}
