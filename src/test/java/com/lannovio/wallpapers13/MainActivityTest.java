/*
 * Drives MainActivity under Robolectric and checks what a person would see: the gallery's
 * contents, the ad gate on the save and wallpaper buttons, toasts, menu dialogs, started intents,
 * files written to external storage and the wallpaper bitmap. Each test starts from an activity
 * made fresh in start(). Helpers read analytics calls back from the log tag MobclickAgent, count
 * toasts per context, and map gallery positions back to pic_ numbers. Tests that wait on
 * background work or clock ticks use real wall-clock time, sleeping and draining the paused main
 * looper in turns.
 */
package com.lannovio.wallpapers13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.ads.AdListener;
import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The app's own package name: drawable lookups use it, the exit menu's rate link points to it,
	 * and the more-apps list must never contain it.
	 */
	private static final String OWN = "com.lannovio.wallpapers13";
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private Gallery gallery;

	@Before
	public void start() {
		// setup() takes the activity through create, start and resume, so launch toasts and the
		// onResume event already exist when a test begins.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		gallery = activity.findViewById(R.id.gallery);
	}

	/**
	 * Analytics calls appear as log lines under this tag, so this list is the order of events the
	 * activity reported.
	 */
	private List<String> events() {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
			out.add(item.msg);
		}
		return out;
	}

	private int visibility(MainActivity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/**
	 * Each pass sleeps 10 ms so background threads can post, then runs everything queued on the
	 * main looper. On timeout it returns silently, which is why callers assert afterwards; with
	 * done always false and 1100 ms it just lets about a second of real time pass.
	 */
	private void idleUntil(long millis, BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Toasts are told apart by the private mContext field, compared by identity, because two
	 * activities in one test share the application's toast list.
	 */
	private int toastsOf(Context context) {
		int n = 0;
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			if (ReflectionHelpers.getField(toast, "mContext") == context) n++;
		}
		return n;
	}

	/** The pic_ number that gallery position k shows, read from its view's drawable. */
	private int pictureAt(int k) {
		// A new view is built for position k and the drawable's source resource id is matched
		// against pic_0 to pic_4; a view drawn from pic_3 gives 3, and no match gives -1.
		int resId = shadowOf(((ImageView) gallery.getAdapter().getView(k, null, gallery)).getDrawable()).getCreatedFromResId();
		for (int n = 0; n < 5; n++) {
			if (activity.getResources().getIdentifier("pic_" + n, "drawable", OWN) == resId) return n;
		}
		return -1;
	}

	/**
	 * Reads the top-left pixel of the system wallpaper; comparing it with pictureColour only tells
	 * pictures apart when their top-left pixels differ.
	 */
	private int wallpaperColour() {
		return shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0);
	}

	private int pictureColour(int n) {
		int id = activity.getResources().getIdentifier("pic_" + n, "drawable", OWN);
		return ((BitmapDrawable) activity.getDrawable(id)).getBitmap().getPixel(0, 0);
	}

	private File saveDir() {
		return new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.saveDir));
	}

	/** Puts a plain file where the save folder goes, so every save fails. */
	private void blockSaveDir() throws IOException {
		// Needs the folder to exist already: list() returns null for a missing directory and the
		// loop would throw, so callers block only after a successful save.
		File dir = saveDir();
		for (String name : dir.list()) new File(dir, name).delete();
		dir.delete();
		assertTrue(dir.createNewFile());
	}

	private AlertDialog menu(int itemId) {
		// The returned dialog is whatever that menu item opened last, or null when it opened none.
		shadowOf(activity).clickMenuItem(itemId);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void launchFillsGalleryHidesButtonsAndReportsToAnalytics() throws InterruptedException {
		assertEquals(5, gallery.getAdapter().getCount());
		assertEquals(View.GONE, visibility(activity, R.id.saveButton));
		assertEquals(View.GONE, visibility(activity, R.id.wallButton));
		assertEquals(activity.getString(R.string.message), ShadowToast.getTextOfLatestToast());
		assertTrue(events().contains("onResume"));
		controller.pause();
		assertTrue(events().contains("onPause"));
		// The polling thread is taken before stop and destroy; the bounded join then shows that
		// destroying the activity ends it.
		Thread polling = ReflectionHelpers.getField(activity, "repeatTT");
		controller.stop().destroy();
		polling.join(2000);
		assertFalse(polling.isAlive());
	}

	@Test
	public void galleryHoldsEachPictureOnceRotatedFromAStart() {
		// The start is arbitrary, so positions are checked relative to it: with first 3 the
		// gallery must read 3, 4, 0, 1, 2, and getCurrentID must agree after each selection.
		int first = pictureAt(0);
		for (int k = 0; k < 5; k++) {
			assertEquals((first + k) % 5, pictureAt(k));
			gallery.setSelection(k);
			assertEquals((first + k) % 5, activity.imageAdapter.getCurrentID());
		}
	}

	@Test
	public void reminderShowsOnAQuarterMinuteOnlyWhileLocked() throws InterruptedException {
		// A second activity unlocked by an ad click; open records its toast count after that
		// click.
		MainActivity unlocked = Robolectric.buildActivity(MainActivity.class).setup().get();
		unlocked.findViewById(R.id.adView).performClick();
		int open = toastsOf(unlocked);
		// Waits for a quarter-minute tick; by then the locked activity holds the launch toast and a
		// reminder, which may already have come at launch.
		idleUntil(32000, () -> toastsOf(activity) > 1 && new Date().getSeconds() % 15 == 0);
		// Besides the launch toast there must be a reminder, and the latest toast carries the same
		// message text.
		assertTrue(toastsOf(activity) > 1);
		assertEquals(activity.getString(R.string.message), ShadowToast.getTextOfLatestToast());
		// Waits past the tick so any reminder the unlocked activity might get would have been
		// counted.
		idleUntil(1100, () -> false);
		assertEquals(open, toastsOf(unlocked));
	}

	@Test
	public void adScreenLeftThroughAndDismissedUnlocksTheButtons() {
		// A tap fires present, leave and dismiss in that order, the one sequence that unlocks.
		activity.findViewById(R.id.adView).performClick();
		assertEquals(View.GONE, visibility(activity, R.id.adView));
		assertEquals(View.VISIBLE, visibility(activity, R.id.saveButton));
		assertEquals(View.VISIBLE, visibility(activity, R.id.wallButton));
	}

	@Test
	public void adDismissedWithoutBothPresentAndLeaveStaysLocked() {
		MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
		AdView ad = activity.findViewById(R.id.adView), otherAd = other.findViewById(R.id.adView);
		AdListener listener = ReflectionHelpers.getField(ad, "listener"), otherListener = ReflectionHelpers.getField(otherAd, "listener");
		// Each activity gets a dismiss missing one step: this one never leaves the app, the other
		// never presents, so both stay locked.
		listener.onPresentScreen(ad);
		listener.onDismissScreen(ad);
		otherListener.onLeaveApplication(otherAd);
		otherListener.onDismissScreen(otherAd);
		for (MainActivity a : new MainActivity[] {activity, other}) {
			assertEquals(View.VISIBLE, visibility(a, R.id.adView));
			assertEquals(View.GONE, visibility(a, R.id.saveButton));
		}
	}

	@Test
	public void saveButtonWritesEveryPictureOrReportsFailure() throws Exception {
		activity.findViewById(R.id.adView).performClick();
		activity.findViewById(R.id.saveButton).performClick();
		// message4 is shown at once; message2 comes only after the background save completes,
		// hence the wait.
		assertEquals(activity.getString(R.string.message4), ShadowToast.getTextOfLatestToast());
		String saved = activity.getString(R.string.message2);
		idleUntil(10000, () -> saved.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(saved, ShadowToast.getTextOfLatestToast());
		File dir = saveDir();
		for (int n = 0; n < 5; n++) {
			// One non-empty file per picture, named savePrefix plus its pic_ number.
			assertTrue(new File(dir, activity.getString(R.string.savePrefix) + n + ".jpg").length() > 0);
		}
		blockSaveDir();
		activity.findViewById(R.id.saveButton).performClick();
		String failed = activity.getString(R.string.saveFailed);
		idleUntil(10000, () -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(failed, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wallButtonSetsTheSelectedPicture() {
		activity.findViewById(R.id.adView).performClick();
		gallery.setSelection(2);
		activity.findViewById(R.id.wallButton).performClick();
		// Position 2 is compared by content, since its pic_ number depends on the rotation start.
		assertEquals(pictureColour(pictureAt(2)), wallpaperColour());
		assertEquals(activity.getString(R.string.message3), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pictureMenuSavesOrSetsTheSelectedPictureOrCancels() throws IOException {
		gallery.setSelection(3);
		int n = pictureAt(3);
		// The item click opens a dialog whose items are, in order, save, set as wallpaper and
		// cancel.
		gallery.performItemClick(gallery.getSelectedView(), 3, 3);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		File dir = saveDir();
		// The listing must be exactly one file, so only the selected picture was written.
		assertEquals(activity.getString(R.string.savePrefix) + n + ".jpg", String.join(",", dir.list()));
		gallery.performItemClick(gallery.getSelectedView(), 3, 3);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(pictureColour(n), wallpaperColour());
		gallery.performItemClick(gallery.getSelectedView(), 3, 3);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(2);
		assertFalse(dialog.isShowing());
		blockSaveDir();
		gallery.performItemClick(gallery.getSelectedView(), 3, 3);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(activity.getString(R.string.saveFailed), ShadowToast.getTextOfLatestToast());
	}

	@SuppressWarnings("unchecked")
	private String linkOfRow(ListView list, int row) {
		// Each row is a map whose link value is a package name, used in the market URI and the
		// promote event.
		return ((Map<String, Object>) list.getAdapter().getItem(row)).get("link").toString();
	}

	@Test
	public void moreAppsRowOpensItsStorePage() {
		ListView list = (ListView) shadowOf(menu(R.id.moregirl)).getView();
		String link = linkOfRow(list, 0);
		shadowOf(list).performItemClick(0);
		assertTrue(events().contains("onEvent promote " + link));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=" + link, intent.getDataString());
		// After this, starting an activity no installed app can handle throws, which sends the
		// next click down the noMarket path.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(list).performItemClick(1);
		assertEquals(activity.getString(R.string.noMarket), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreAppsListsDistinctOtherAppsOnly() {
		// Opened 20 times so the row count, uniqueness and exclusion of the own package must hold
		// on every opening, not just one.
		for (int i = 0; i < 20; i++) {
			ListView list = (ListView) shadowOf(menu(R.id.moregirl)).getView();
			HashSet<String> links = new HashSet<>();
			for (int row = 0; row < list.getAdapter().getCount(); row++) {
				links.add(linkOfRow(list, row));
			}
			assertEquals(3, list.getAdapter().getCount());
			assertEquals(3, links.size());
			assertFalse(links.contains(OWN));
		}
	}

	@Test
	public void feedbackSubmitLogsOnlyCheckedItemsWithTheirValues() {
		AlertDialog dialog = menu(R.id.about);
		// Clicks toggle checks: item 0 once, item 1 twice back to unchecked, item 2 once; submit
		// must log likes for values 0 and 2 only, in that order.
		shadowOf(dialog).clickOnItem(0);
		shadowOf(dialog).clickOnItem(1);
		shadowOf(dialog).clickOnItem(1);
		shadowOf(dialog).clickOnItem(2);
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Runs the work the neutral button posted before the log and toast are read.
		shadowOf(Looper.getMainLooper()).idle();
		String[] values = activity.getResources().getStringArray(R.array.def_feedback);
		List<String> likes = new ArrayList<>();
		for (String event : events()) {
			if (event.startsWith("onEvent like ")) likes.add(event);
		}
		assertEquals(List.of("onEvent like " + values[0], "onEvent like " + values[2]), likes);
		assertEquals(activity.getString(R.string.thankfeedback), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitMenuRatesOrCancels() {
		// The first run resolves the market intent; the second, with unresolvable intents made to
		// throw, must toast noMarket instead.
		shadowOf(menu(R.id.exit)).clickOnItem(0);
		assertTrue(events().contains("onEvent rate " + OWN));
		assertEquals("market://details?id=" + OWN, shadowOf(activity).getNextStartedActivity().getDataString());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(menu(R.id.exit)).clickOnItem(0);
		assertEquals(activity.getString(R.string.noMarket), ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = menu(R.id.exit);
		shadowOf(dialog).clickOnItem(1);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void menusServeOnlyMainActivity() {
		Context app = RuntimeEnvironment.getApplication();
		// Given the application instead of MainActivity, ProduceMenu reports false and
		// ProduceItemMenu shows no dialog.
		assertFalse(MenuFactory.ProduceMenu(R.id.about, app));
		MenuFactory.ProduceItemMenu(app);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
