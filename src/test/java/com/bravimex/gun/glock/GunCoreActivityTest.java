/*
 * Robolectric tests that start GunCoreActivity from the manifest's launch intent and drive it with
 * touches on the gun, accelerometer readings and advances of the main looper's clock. Each test
 * begins with launch, which registers a shadow accelerometer and builds the activity, and usually
 * with start, which runs it through to visible. Assertions read the ammo text, sound playback
 * counts taken through reflection, a pixel of the gun bitmap, and the intents the activity starts.
 */
package com.bravimex.gun.glock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adsdk.sdk.banner.AdView;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GunCoreActivityTest {

	/**
	 * Set by launch; every helper reads it, so launch or start must run first in each test.
	 */
	private GunCoreActivity activity;
	/**
	 * Kept so accelerate can tag its events with the same sensor the activity found.
	 */
	private Sensor accelerometer;

	/** Starts GunCoreActivity as the launcher does, on a device with an accelerometer. */
	private ActivityController<GunCoreActivity> launch() {
		Context app = RuntimeEnvironment.getApplication();
		// Added before the activity is built, so the sensor is already there whenever the activity
		// looks for one.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails if the manifest's launcher entry stops pointing at GunCoreActivity.
		assertEquals(GunCoreActivity.class.getName(), intent.getComponent().getClassName());
		// buildActivity runs no lifecycle yet; start() calls setup(), which goes through create,
		// start, postCreate, resume and visible.
		ActivityController<GunCoreActivity> controller = Robolectric.buildActivity(GunCoreActivity.class, intent);
		activity = controller.get();
		return controller;
	}

	private ActivityController<GunCoreActivity> start() {
		return launch().setup();
	}

	private ImageView view(int id) {
		return activity.findViewById(id);
	}

	private String ammo() {
		return ((TextView) activity.findViewById(R.id.tvAmmo)).getText().toString();
	}

	private void touch(int action) {
		// A single event at (50, 50) with both times 0, sent straight to the gun view so that it
		// goes through that view's touch handling.
		view(R.id.ivGun).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, 50, 0));
	}

	private void idle(long ms) {
		// Advances the main looper's clock and runs the tasks that fall due, which is how cooldown
		// and auto-fire timers fire in these tests.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Sends an accelerometer reading of the given magnitude; at rest it is 9.81. */
	private void accelerate(float magnitude) {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// Only listeners registered at that moment receive the event; values {0, 0, m} have length
		// m.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {0, 0, magnitude}).build());
	}

	private int plays(int sound) throws Exception {
		// Reads the private soundPool field, so renaming it breaks every sound assertion.
		Field field = GunCoreActivity.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		return shadowOf((SoundPool) field.get(activity)).getResourcePlaybacks(sound).size();
	}

	/** The colour in the middle of the gun's slide: grey for the gun, orange while firing. */
	private int gunColour() {
		Bitmap shown = ((BitmapDrawable) view(R.id.ivGun).getDrawable()).getBitmap();
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 4);
	}

	private String nextPage() {
		// Each call takes the intent off the queue, so successive calls see each click's own
		// intent.
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void startShowsTheGunWithAFullMagazine() {
		start();
		assertNotNull(view(R.id.ivGun).getDrawable());
		assertEquals("17", ammo());
	}

	@Test
	public void touchFiresOneRoundThenCoolsDownFor500ms() throws Exception {
		start();
		touch(MotionEvent.ACTION_DOWN);
		assertEquals("16", ammo());
		assertEquals(1, plays(R.raw.shot));
		assertTrue(Color.red(gunColour()) > 200 && Color.blue(gunColour()) < 80);
		assertEquals(30, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// 50 ms after the shot the orange flash is gone.
		idle(50);
		assertTrue(Color.red(gunColour()) < 200);
		touch(MotionEvent.ACTION_UP);

		// 200 ms after the first shot, a new tap does not fire; at 500 ms (50 + 150 + 300) one
		// does.
		idle(150);
		touch(MotionEvent.ACTION_DOWN);
		touch(MotionEvent.ACTION_UP);
		assertEquals("16", ammo());
		idle(300);
		touch(MotionEvent.ACTION_DOWN);
		assertEquals("15", ammo());
	}

	@Test
	public void holdingTheTriggerAutoFiresUntilReleased() {
		start();
		touch(MotionEvent.ACTION_DOWN);
		// While the trigger is held, a round goes every 100 ms after the first: 15 left at 100 ms,
		// 14 at 200 ms.
		idle(100);
		assertEquals("15", ammo());
		idle(100);
		assertEquals("14", ammo());
		touch(MotionEvent.ACTION_UP);
		idle(1000);
		assertEquals("14", ammo());
	}

	@Test
	public void emptyMagazineClicksAndAsksForAShake() throws Exception {
		start();
		touch(MotionEvent.ACTION_DOWN);
		// 16 ticks of 100 ms after the first shot fire the other 16 rounds; the click sounds only
		// on the tick after the magazine is empty.
		for (int shot = 1; shot < 17; shot++) {
			idle(100);
		}
		assertEquals("0", ammo());
		assertEquals(0, plays(R.raw.click));
		idle(100);
		assertEquals(1, plays(R.raw.click));
		assertEquals("Shake device to reload!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shakeAfterAShotReloadsOnlyInTheForeground() throws Exception {
		ActivityController<GunCoreActivity> controller = start();
		touch(MotionEvent.ACTION_DOWN);
		touch(MotionEvent.ACTION_UP);
		// A shake while stopped changes nothing; after the resume, the same 25 reading alone
		// reloads to 17.
		controller.pause().stop();
		accelerate(25f);
		assertEquals("16", ammo());
		assertEquals(0, plays(R.raw.reload));

		controller.start().resume();
		accelerate(25f);
		assertEquals("17", ammo());
		assertEquals(1, plays(R.raw.reload));
	}

	@Test
	public void reloadNeedsAShotAReleasedTriggerAndAStrongShake() throws Exception {
		start();
		// With a full magazine, even a strong shake does not reload.
		accelerate(25f);
		accelerate(SensorManager.GRAVITY_EARTH);
		assertEquals(0, plays(R.raw.reload));

		touch(MotionEvent.ACTION_DOWN);
		// A shake while the trigger is held does not reload either.
		accelerate(25f);
		assertEquals("16", ammo());
		touch(MotionEvent.ACTION_UP);

		// 15 is below the shake threshold, and 25 is above it.
		accelerate(15f);
		accelerate(SensorManager.GRAVITY_EARTH);
		assertEquals("16", ammo());
		assertEquals(0, plays(R.raw.reload));
	}

	@Test
	public void infoShowsTheGunInformation() {
		start();
		view(R.id.imgInfo).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(R.string.gun_information), shadowOf(dialog).getMessage().toString());
		assertEquals("Sweet!", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void socialIconsOpenTheirPages() {
		start();
		view(R.id.settings_facebook).performClick();
		assertEquals("http://www.facebook.com/examplestudio", nextPage());
		view(R.id.settings_twitter).performClick();
		assertEquals("http://www.twitter.com/examplestudio", nextPage());
		view(R.id.settings_gplus).performClick();
		assertEquals("https://plus.google.com/000000000000000000000", nextPage());
	}

	@Test
	public void menuOpensAdFreeVersionAndMoreApps() {
		start();
		shadowOf(activity).clickMenuItem(R.id.menu_gold);
		assertEquals(activity.getString(R.string.ad_free_url), nextPage());
		shadowOf(activity).clickMenuItem(R.id.menu_more);
		assertEquals("market://search?q=pub:" + activity.getString(R.string.google_play_account), nextPage());
	}

	@Test
	public void mobclixBannerReplacesMobFoxWhenNoAdIsFound() {
		// Only created, so the banner's posted noAdFound has not yet run and the MobFox view is
		// still in place.
		ActivityController<GunCoreActivity> controller = launch().create();
		RelativeLayout ads = activity.findViewById(R.id.adsdkContent);
		assertTrue(ads.getChildAt(0) instanceof AdView);
		controller.start().resume().visible();
		// Once the activity is visible the view is attached and noAdFound runs; the activity then
		// swaps in the Mobclix banner as the only child.
		idle(0);
		assertEquals(1, ads.getChildCount());
		assertTrue(ads.getChildAt(0) instanceof MobclixMMABannerXLAdView);
	}

	@Test
	public void shareSendsTheStoreLink() {
		start();
		view(R.id.imgShare).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share Glock via:", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// Expects the Google Play form, so the test resources set current_platform to something
		// other than "1" or "3".
		assertEquals("https://play.google.com/store/apps/details?id=com.bravimex.gun.glock", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void featuredAppShowsTheFirstOtherAppAndOpensItsLink() throws Exception {
		start();
		ImageView featured = view(R.id.ivFeatured);
		// The feed is read on a real thread, so this loop sleeps in real time and then runs the
		// posted show, giving up after about 5 s.
		for (int i = 0; i < 500 && featured.getDrawable() == null; i++) {
			Thread.sleep(10);
			idle(0);
		}
		Bitmap shown = ((BitmapDrawable) featured.getDrawable()).getBitmap();
		// magnum.png, the first app after this one, is purple
		int colour = shown.getPixel(4, shown.getHeight() / 2);
		assertTrue(Color.red(colour) > 100 && Color.green(colour) < 80 && Color.blue(colour) > 130);
		featured.performClick();
		// The third field of the feed entry for magnum.
		assertEquals("market://details?id=com.bravimex.gun.magnum", nextPage());
	}

	@Test
	public void unreadableFeedLeavesFeaturedEmptyAndTheGunFiring() throws Exception {
		String prefix = System.getProperty("featured.prefix");
		// Restored as soon as start returns, which is enough because the activity builds the feed
		// address during start.
		System.setProperty("featured.prefix", "file:/nonexistent/featured/");
		try {
			start();
		} finally {
			System.setProperty("featured.prefix", prefix);
		}
		// Gives the background thread time to fail before checking that nothing was posted, and
		// that firing still works.
		Thread.sleep(300);
		idle(0);
		assertNull(view(R.id.ivFeatured).getDrawable());
		touch(MotionEvent.ACTION_DOWN);
		assertEquals("16", ammo());
	}
}
