/*
 * Shows one category of avatar images, chosen by the list screen. The list screen passes a
 * category index as an intent extra, which picks a row of pimgs. That row fills the gallery, and
 * the selected image is shown large in imView. Tapping a gallery item updates imView and cur_pos.
 * The start button decodes the image at cur_pos and writes it as a JPEG under DCIM/Camera on
 * external storage. A second banner sits in container_ad; once its first ad arrives, a one-second
 * timer posts to handler_ad, which swaps in a fresh banner. Analytics follows resume and pause,
 * and onDestroy cancels the static timer.
 */
package com.dranevo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobads.AdView;
import com.nd.dianjin.AdBanner;
import com.nd.dianjin.AdBannerListener;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {

	/**
	 * Static, and reassigned on every onCreate; both the gallery click listener and the initial
	 * display write to it.
	 */
	static ImageView imView;

	/**
	 * Each of the ten rows below holds exactly ten drawable ids, and an id's index in its row is
	 * its gallery position.
	 */
	private int[] img1 = { R.drawable.boy_m1, R.drawable.boy_m2,
			R.drawable.boy_m3, R.drawable.boy_m4, R.drawable.boy_m5,
			R.drawable.boy_m6, R.drawable.boy_m7, R.drawable.boy_m8,
			R.drawable.boy_m9, R.drawable.boy_m10 };

	private int[] img2 = { R.drawable.boy_z1, R.drawable.boy_z2,
			R.drawable.boy_z3, R.drawable.boy_z4, R.drawable.boy_z5,
			R.drawable.boy_z6, R.drawable.boy_z7, R.drawable.boy_z8,
			R.drawable.boy_z9, R.drawable.boy_z10 };

	private int[] img3 = { R.drawable.boy_s1, R.drawable.boy_s2,
			R.drawable.boy_s3, R.drawable.boy_s4, R.drawable.boy_s5,
			R.drawable.boy_s6, R.drawable.boy_s7, R.drawable.boy_s8,
			R.drawable.boy_s9, R.drawable.boy_s10 };

	private int[] img4 = { R.drawable.boy_d1, R.drawable.boy_d2,
			R.drawable.boy_d3, R.drawable.boy_d4, R.drawable.boy_d5,
			R.drawable.boy_d6, R.drawable.boy_d7, R.drawable.boy_d8,
			R.drawable.boy_d9, R.drawable.boy_d10 };

	private int[] img5 = { R.drawable.girl_m1, R.drawable.girl_m2,
			R.drawable.girl_m3, R.drawable.girl_m4, R.drawable.girl_m5,
			R.drawable.girl_m6, R.drawable.girl_m7, R.drawable.girl_m8,
			R.drawable.girl_m9, R.drawable.girl_m10 };

	private int[] img6 = { R.drawable.girl_z1, R.drawable.girl_z2,
			R.drawable.girl_z3, R.drawable.girl_z4, R.drawable.girl_z5,
			R.drawable.girl_z6, R.drawable.girl_z7, R.drawable.girl_z8,
			R.drawable.girl_z9, R.drawable.girl_z10 };

	private int[] img7 = { R.drawable.girl_w1, R.drawable.girl_w2,
			R.drawable.girl_w3, R.drawable.girl_w4, R.drawable.girl_w5,
			R.drawable.girl_w6, R.drawable.girl_w7, R.drawable.girl_w8,
			R.drawable.girl_w9, R.drawable.girl_w10 };

	private int[] img8 = { R.drawable.girl_c1, R.drawable.girl_c2,
			R.drawable.girl_c3, R.drawable.girl_c4, R.drawable.girl_c5,
			R.drawable.girl_c6, R.drawable.girl_c7, R.drawable.girl_c8,
			R.drawable.girl_c9, R.drawable.girl_c10 };

	private int[] img9 = { R.drawable.j1, R.drawable.j2, R.drawable.j3,
			R.drawable.j4, R.drawable.j5, R.drawable.j6, R.drawable.j7,
			R.drawable.j8, R.drawable.j9, R.drawable.j10, };

	private int[] img10 = { R.drawable.k1, R.drawable.k2, R.drawable.k3,
			R.drawable.k4, R.drawable.k5, R.drawable.k6, R.drawable.k7,
			R.drawable.k8, R.drawable.k9, R.drawable.k10, };

	/**
	 * Row order must match app_names here and the list order in dranevoActivity, because one
	 * index selects both. Every row holds 10 images, so positions run 0 to 9.
	 */
	private int[][] pimgs = { img1, img2, img3, img4, img5, img6, img7, img8,
			img9, img10 };

	/**
	 * Position 3, the fourth image, is both the gallery's first selection and the image first
	 * shown in imView. cur_pos starts equal to it, so saving before any tap writes that image.
	 */
	int default_select = 3;
	int cur_pos = default_select;
	private Context mContext;

	/**
	 * Static. Each success callback cancels the old timer before making a new one, so only one
	 * timer posts ticks; onDestroy cancels it.
	 */
	private static Timer timer = null;
	/**
	 * Counts timer ticks since the last reset; it is set back to 0 on each banner success and on
	 * each swap.
	 */
	static int adt = 0;
	static int adnum = 0;
	AdBanner adBanner;
	LinearLayout container_ad;
	/**
	 * Read only to build saved file names, so the entries must stay in the same order as the pimgs
	 * rows.
	 */
	private String[] app_names = { "非主流男生萌头像", "非主流男生拽头像", "非主流男生伤感头像",
			"非主流男生带字头像", "非主流女生萌头像", "非主流女生拽头像",
			"非主流女生唯美头像", "非主流女生带字头像", "非主流情侣唯美头像", "非主流情侣换装头像" };
	/**
	 * Row index into pimgs and app_names, 0 to 9, fixed for the life of this screen.
	 */
	private int click_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This is read before super.onCreate. getInt returns 0 when the key is absent, and a
		// missing extras bundle also gives 0, so either case opens the first category. Any value
		// outside 0 to 9 makes pimgs[click_id] throw.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			click_id = extras.getInt("activityMain");
		} else {
			click_id = 0;
		}
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this window is showing.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);
		mContext = this;
		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		// The adapter gets only the chosen row's ten ids, so gallery positions line up with
		// indexes in that row.
		ImageAdapter imageAdapter = new ImageAdapter(this, pimgs[click_id]);
		gallery.setAdapter(imageAdapter);
		gallery.setSelection(default_select);
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.baidu_banner);
		AdView adView = new AdView(this);
		adLayout.addView(adView);

		imView = (ImageView) findViewById(R.id.text);
		// Shows the default image so the large view matches the gallery's initial selection.
		imView.setImageResource(pimgs[click_id][default_select]);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position maps straight into the row because the adapter was built from that
				// same row.
				imView.setImageResource(pimgs[click_id][position]);
				cur_pos = position;
			}
		});

		Button startButton = (Button) findViewById(R.show_photo.startButton);
		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Decodes the full resource again on every tap; the saved bitmap is the original
				// image, not what imView displays.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						pimgs[click_id][cur_pos]);
				// The number in the name is one-based: for click_id 2 and cur_pos 3 the name is
				// app_names[2] followed by "第4张", and ".jpg" is appended below.
				String filename = app_names[click_id] + "第" + (cur_pos + 1)
						+ "张";
				final String ALBUM_PATH = Environment
						.getExternalStorageDirectory().toString()
						+ "/DCIM/Camera/";
				File Dir = new File(ALBUM_PATH);
				// FileOutputStream does not create missing folders, so mkdirs creates DCIM and
				// Camera along with any other missing parents.
				if (!Dir.exists()) {
					Dir.mkdirs();
				}
				// The same category and position always give the same name, and FileOutputStream
				// truncates an existing file, so saving an image again replaces the earlier copy.
				File myCaptureFile = new File(ALBUM_PATH + filename + ".jpg");
				try {
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(myCaptureFile));
					// JPEG at quality 80 out of 100.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					// The stream is flushed and closed before the toast, so the file is complete
					// when the user is told. On an exception only a stack trace is printed and no
					// toast appears.
					bos.flush();
					bos.close();
					Toast.makeText(mContext, filename + "\n已保存到" + ALBUM_PATH,
							Toast.LENGTH_LONG).show();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		// A second ad area, separate from the banner in baidu_banner above.
		container_ad = (LinearLayout) findViewById(R.id1.adLayout);
		adBanner = new AdBanner(mContext);
		container_ad.addView(adBanner);
		adBanner.setAdListener(new AdBannerListener() {

			@Override
			public void onReceiveSucceed() {
				// Cancels any earlier timer so only one timer posts ticks.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				timer = new Timer();
				adt = 0;
				// Delay 0 and period 1000 ms: the first tick fires at once, then one each second.
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						// run executes on the timer's thread; sending a message hands the work to
						// handler_ad on the main thread, where views may be changed.
						handler_ad.sendEmptyMessage(291);
					}
				}, 0, 1000);
			}

			@Override
			public void onReceiveFailed() {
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
				// After a reset, ticks arrive at 0 s, 1 s, up to 15 s. The sixteenth tick, at 15
				// s, takes adt to 16, and 16 % 16 is 0.
				if (adt % 16 == 0) {
					// The old banner is removed before the new one is added, so the container
					// holds one banner at a time.
					container_ad.removeView(adBanner);
					adBanner = null;
					adBanner = new AdBanner(mContext);
					container_ad.addView(adBanner);
					// Stops ticking until the new banner reports success. Because onReceiveFailed
					// does nothing, a failed load leaves that banner in place with no further
					// swaps.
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
		// This resume call is paired with the pause call in onPause so the analytics session
		// tracks this screen's visible time.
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
		// Without this, the static timer would keep running and posting ticks to this destroyed
		// activity's handler.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
