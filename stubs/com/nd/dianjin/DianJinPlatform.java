/*
 * Stand-in for the DianJin ad SDK's platform, which no registry serves: it only remembers that the
 * platform was set up, which AdBanner reads.
 */
package com.nd.dianjin;

import android.content.Context;

public class DianJinPlatform {

	static boolean initialized = false;

	public static void initialize(Context context, int appId, String appKey) {
		initialized = true;
	}
}
