/*
 * Stand-in for the DianJin ad SDK's AdBanner, which no registry serves: a plain banner strip. No ad
 * server can be reached, so its load is its own: once attached to a window it reports to its
 * listener, on the main thread, success when DianJinPlatform.initialize was called and failure
 * when it was not.
 */
package com.nd.dianjin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdBanner extends View {
	private AdBannerListener listener;

	public AdBanner(Context context) {
		super(context);
		setBackgroundColor(0xFFFF9800);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (48 * context.getResources().getDisplayMetrics().density)));
	}

	public void setAdListener(AdBannerListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(new Runnable() {

			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (DianJinPlatform.initialized) {
					listener.onReceiveSucceed();
				} else {
					listener.onReceiveFailed();
				}
			}
		});
	}
}
