/*
 * Lists ten avatar categories and opens MainActivity with the tapped position as the
 * "activityMain" extra, which MainActivity uses as its row index. It also adds a banner to
 * baidu_banner, initializes the ad platform, and adds an AdBanner to container_ad. That banner
 * follows the same refresh cycle as MainActivity's: after the first ad arrives, a one-second timer
 * posts to handler_ad, which swaps banners every 16 ticks. After each swap, ticking waits for the
 * new banner's success. The static timer, adt and adnum belong to this class, apart from
 * MainActivity's.
 */
package com.dranevo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.mobads.AdView;
import com.nd.dianjin.AdBanner;
import com.nd.dianjin.AdBannerListener;
import com.nd.dianjin.DianJinPlatform;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class dranevoActivity extends Activity {
	private ListView mListView;
	private Context mContext;

	/**
	 * Static; each success callback cancels the previous timer before creating a new one, and
	 * onDestroy cancels it.
	 */
	private static Timer timer = null;
	static int adt = 0;
	static int adnum = 0;
	AdBanner adBanner;
	LinearLayout container_ad;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main1);

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.baidu_banner);
		AdView adView = new AdView(this);
		adLayout.addView(adView);
		// 初始化广告
		DianJinPlatform.initialize(this, 0, "YOUR_DIANJIN_APP_KEY");
		mContext = this;
		container_ad = (LinearLayout) findViewById(R.id1.adLayout);
		adBanner = new AdBanner(mContext);
		container_ad.addView(adBanner);
		adBanner.setAdListener(new AdBannerListener() {

			@Override
			public void onReceiveSucceed() {
				// Cancelling first keeps a single timer posting ticks, even if success is reported
				// more than once.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				timer = new Timer();
				adt = 0;
				// The first tick fires at once, then every 1000 ms.
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						handler_ad.sendEmptyMessage(291);
					}
				}, 0, 1000);
			}

			@Override
			public void onReceiveFailed() {
			}
		});

		mListView = (ListView) findViewById(R.id.list);
		// The order must match the pimgs rows in MainActivity, because the tapped position is
		// passed on unchanged as the row index.
		List<String> list = new ArrayList<String>();
		list.add("非主流男生萌头像");
		list.add("非主流男生拽头像");
		list.add("非主流男生伤感头像");
		list.add("非主流男生带字头像");
		list.add("非主流女生萌头像");
		list.add("非主流女生拽头像");
		list.add("非主流女生唯美头像");
		list.add("非主流女生带字头像");
		list.add("非主流情侣唯美头像");
		list.add("非主流情侣换装头像");
		MyAdapter adapter = new MyAdapter(this, list);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Positions run 0 to 9 here, which is exactly MainActivity's valid range for
				// click_id.
				intent.putExtra("activityMain", position);
				intent.setClass(dranevoActivity.this, MainActivity.class);
				startActivity(intent);
			}
		});
	}

	// Ticks once a second; every 16 ticks the banner is replaced with a fresh one
	private Handler handler_ad = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 291: {
				adt++;
				// After a reset, the sixteenth tick at 15 s makes adt 16, and the swap runs.
				if (adt % 16 == 0) {
					container_ad.removeView(adBanner);
					adBanner = null;
					adBanner = new AdBanner(mContext);
					container_ad.addView(adBanner);
					// Ticking stops until the new banner's success starts a fresh timer.
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					adt = 0;
					adBanner.setAdListener(new AdBannerListener() {

						@Override
						public void onReceiveSucceed() {
							if (timer != null) {
								timer.cancel();
								timer = null;
							}
							timer = new Timer();
							adt = 0;
							timer.schedule(new TimerTask() {

								@Override
								public void run() {
									handler_ad.sendEmptyMessage(291);
								}
							}, 0, 1000);
						}

						@Override
						public void onReceiveFailed() {
						}
					});
				}
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer so it does not post to this destroyed activity's handler.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

}
