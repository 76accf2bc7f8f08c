// Stand-in for the ad service's request configuration, not the real SDK: it keeps the test
// device ids it is given.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration
{
	final List<String> testDeviceIds;

	RequestConfiguration( List<String> testDeviceIds )
	{
		this.testDeviceIds = testDeviceIds;
	}

	public static class Builder
	{
		private List<String> testDeviceIds = new ArrayList<String>();

		public Builder setTestDeviceIds( List<String> testDeviceIds )
		{
			this.testDeviceIds = new ArrayList<String>( testDeviceIds );
			return this;
		}

		/**
		 * No getter here, unlike the SDK's getTestDeviceIds.
		 */
		public RequestConfiguration build()
		{
			return new RequestConfiguration( testDeviceIds );
		}
	}
}
