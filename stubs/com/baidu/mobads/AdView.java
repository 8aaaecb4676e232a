/*
 * Stand-in for the Baidu ad SDK's AdView, which no registry serves: a plain banner strip that
 * shows where the ad would be. It loads and shows no ad.
 */
package com.baidu.mobads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
		setBackgroundColor(0xFF3F51B5);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (48 * context.getResources().getDisplayMetrics().density)));
	}
}
