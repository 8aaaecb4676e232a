/*
 * Stand-in for the DianJin ad SDK's banner listener, which no registry serves.
 */
package com.nd.dianjin;

public interface AdBannerListener {

	void onReceiveSucceed();

	void onReceiveFailed();
}
