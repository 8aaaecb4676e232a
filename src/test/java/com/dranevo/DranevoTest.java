/*
 * Drives the app through Robolectric: the launcher screen lists ten categories, a tapped row opens
 * MainActivity with the row as the activityMain extra, and that screen shows the category's ten
 * drawables in a gallery, previews one and saves the previewed one as a JPEG. It also checks the
 * ad timers both screens keep in static fields, whose ticks are counted in adt: a new banner on
 * the sixteenth tick, and no ticks once a screen is gone or its banner failed. Private statics are
 * read and cleared by reflection, and stopTimers runs after every test so no test's ticks leak
 * into another's counts.
 */
package com.dranevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.dianjin.DianJinPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Timer;

/**
 * Runs each job of the app from its start, as the host starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class DranevoTest {
	/**
	 * Category names in list order; entry i pairs with PREFIXES[i], whose drawables are named
	 * prefix1 to prefix10.
	 */
	private static final String[] NAMES = { "非主流男生萌头像", "非主流男生拽头像",
			"非主流男生伤感头像", "非主流男生带字头像", "非主流女生萌头像", "非主流女生拽头像",
			"非主流女生唯美头像", "非主流女生带字头像", "非主流情侣唯美头像", "非主流情侣换装头像" };
	private static final String[] PREFIXES = { "boy_m", "boy_z", "boy_s",
			"boy_d", "girl_m", "girl_z", "girl_w", "girl_c", "j", "k" };

	/** The timers are static and outlive a test: stop them so that no tick reaches the next. */
	@After
	public void stopTimers() throws Exception {
		for (Class<?> c : new Class<?>[] { dranevoActivity.class, MainActivity.class }) {
			Field f = field(c, "timer");
			// Nulling the field as well as cancelling the timer lets later tests tell whether a
			// new timer was started.
			if (f.get(null) != null) {
				((Timer) f.get(null)).cancel();
				f.set(null, null);
			}
		}
	}

	@Test
	public void startShowsTheTenCategoriesInOrder() throws Exception {
		ListView list = (ListView) start().get().findViewById(R.id.list);
		Adapter adapter = list.getAdapter();
		assertEquals(NAMES.length, adapter.getCount());
		for (int i = 0; i < NAMES.length; i++) {
			// A null convertView makes the adapter inflate a fresh row, so each check reads the
			// adapter's own output rather than what the list happened to lay out.
			TextView row = (TextView) adapter.getView(i, null, list).findViewById(R.id.title);
			assertEquals(NAMES[i], row.getText().toString());
		}
	}

	@Test
	public void tappingARowOpensThatCategory() throws Exception {
		Activity activity = start().get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		// Row, position and id are all 2, so the started intent must carry 2 as its category.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("activityMain", -1));
	}

	@Test
	public void categoryScreenShowsThatCategorysImages() {
		MainActivity activity = category(4);
		Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
		assertEquals(10, gallery.getAdapter().getCount());
		for (int i = 0; i < 10; i++) {
			ImageView item = (ImageView) gallery.getAdapter().getView(i, null, gallery);
			// drawable resolves the name prefix plus position+1, so position 0 of category 4 is
			// girl_m1 and position 9 is girl_m10.
			assertEquals(drawable(PREFIXES[4], i), shown(item));
		}
		// The gallery opens on position 3, the fourth image, and the preview shows that same
		// drawable.
		assertEquals(3, gallery.getSelectedItemPosition());
		assertEquals(drawable(PREFIXES[4], 3), shown((ImageView) activity.findViewById(R.id.text)));

		// Started with no extras, the screen shows category 0.
		MainActivity plain = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(drawable(PREFIXES[0], 3), shown((ImageView) plain.findViewById(R.id.text)));
	}

	@Test
	public void tappingAGalleryItemPreviewsIt() {
		MainActivity activity = category(7);
		((Gallery) activity.findViewById(R.id.gallery)).performItemClick(null, 6, 6);
		assertEquals(drawable(PREFIXES[7], 6), shown((ImageView) activity.findViewById(R.id.text)));
	}

	@Test
	public void saveWritesThePreviewedImageAsJpeg() throws Exception {
		// The storage has no DCIM yet: the app makes the whole path.
		File album = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		MainActivity activity = category(2);

		// Without a tap the default item, the 4th, is saved.
		activity.findViewById(R.show_photo.startButton).performClick();
		// The file name is the category name, 第, the 1-based image number and 张, so the default
		// position 3 saves as number 4.
		assertJpeg(new File(album, NAMES[2] + "第4张.jpg"));

		((Gallery) activity.findViewById(R.id.gallery)).performItemClick(null, 8, 8);
		activity.findViewById(R.show_photo.startButton).performClick();
		assertJpeg(new File(album, NAMES[2] + "第9张.jpg"));
		assertEquals(NAMES[2] + "第9张\n已保存到" + album + "/", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedSaveClaimsNothing() throws Exception {
		// A file where the DCIM folder belongs: the picture can't be written.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM").createNewFile());
		MainActivity activity = category(2);
		activity.findViewById(R.show_photo.startButton).performClick();
		// Robolectric clears toasts between tests, so null means the failed save showed no toast
		// at all.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	private static void assertJpeg(File file) throws Exception {
		try (FileInputStream in = new FileInputStream(file)) {
			// Every JPEG begins with the marker bytes FF D8, which is enough to tell one from a
			// PNG or an empty file.
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}
	}

	@Test
	public void bannerIsReplacedAtTheSixteenthTick() throws Exception {
		// adt is static, so any count left by an earlier test is cleared before the screen starts.
		dranevoActivity.adt = 0;
		dranevoActivity activity = (dranevoActivity) start().get();
		Timer first = (Timer) field(dranevoActivity.class, "timer").get(null);
		assertNotNull(first);
		// The timer posts its first tick at once.
		for (int i = 0; i < 50 && dranevoActivity.adt == 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(dranevoActivity.adt > 0);

		// The test sends the ticks itself instead of waiting for them.
		first.cancel();
		Thread.sleep(100); // lets a tick that was being sent arrive before the count is reset
		shadowOf(Looper.getMainLooper()).idle();
		// Counting restarts at 0, so the sixteenth message sent below is the sixteenth tick.
		dranevoActivity.adt = 0;
		Handler handler = (Handler) field(dranevoActivity.class, "handler_ad").get(activity);
		Object banner = activity.adBanner;
		for (int i = 0; i < 15; i++) {
			// Fifteen ticks sent straight to the screen's handler must leave the original banner
			// in place.
			handler.sendEmptyMessage(291);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(banner, activity.container_ad.getChildAt(0));

		// The sixteenth tick swaps banners: the container then holds exactly one child, the
		// screen's new adBanner.
		handler.sendEmptyMessage(291);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, activity.container_ad.getChildCount());
		assertNotSame(banner, activity.container_ad.getChildAt(0));
		assertSame(activity.adBanner, activity.container_ad.getChildAt(0));
		// The new banner's own success starts a new timer.
		Timer second = (Timer) field(dranevoActivity.class, "timer").get(null);
		assertNotNull(second);
		assertNotSame(first, second);
	}

	@Test
	public void leavingAScreenStopsItsTicks() throws Exception {
		ActivityController<Activity> list = start();
		ActivityController<MainActivity> category = Robolectric.buildActivity(MainActivity.class).setup();
		// Idling lets both banners report success, which is what starts each screen's timer.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(field(dranevoActivity.class, "timer").get(null));
		assertNotNull(field(MainActivity.class, "timer").get(null));
		category.pause().stop().destroy();
		list.pause().stop().destroy();
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		dranevoActivity.adt = 0;
		MainActivity.adt = 0;
		// Both counts were zeroed after the last in-flight tick was flushed, so any tick now would
		// come from a timer still running.
		Thread.sleep(1200); // a running timer ticks once a second
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, dranevoActivity.adt);
		assertEquals(0, MainActivity.adt);
	}

	@Test
	public void failedBannerStartsNoTicks() throws Exception {
		// The stub banner reads this flag, so clearing it makes the banner report failure;
		// stopTimers left the field null, so null here means no timer was started.
		field(DianJinPlatform.class, "initialized").set(null, false);
		category(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(field(MainActivity.class, "timer").get(null));
	}

	private static int drawable(String prefix, int position) {
		return RuntimeEnvironment.getApplication().getResources()
				.getIdentifier(prefix + (position + 1), "drawable", "com.dranevo");
	}

	private static int shown(ImageView view) {
		// Drawables are compared by the resource id they were loaded from.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private ActivityController<Activity> start() throws Exception {
		// Starts whatever activity the manifest marks as launcher, with its launch intent, rather
		// than naming a class.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dranevo");
		@SuppressWarnings("unchecked")
		Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
		ActivityController<Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
		// Idling runs posted work, such as the banner's result, before the test looks at the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private MainActivity category(int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("activityMain", id);
		// setup takes the activity through create, start and resume.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		// setAccessible lets the tests read and write private fields such as timer and handler_ad.
		f.setAccessible(true);
		return f;
	}
}
