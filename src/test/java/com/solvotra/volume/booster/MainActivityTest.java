/*
 * Robolectric tests of MainActivity. Each test first sets seven audio streams to one known level,
 * then drives the power button, the back key's exit dialog, or the Share, Rate and More buttons.
 * Boost and restore take real time behind a progress dialog, so the helpers poll the main looper
 * with short sleeps until the dialog changes, giving up after 30 seconds. Offer-wall requests are
 * detected through the log line that MobileCore.showOfferWall writes, and started activities
 * through the shadow activity or application.
 */
package com.solvotra.volume.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.ironsource.mobilcore.MobileCore;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * These are the streams a boost must raise and a restore must put back; every level check
	 * loops over all of them.
	 */
	private static final int[] STREAMS = {
		AudioManager.STREAM_ALARM, AudioManager.STREAM_DTMF, AudioManager.STREAM_MUSIC,
		AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_RING, AudioManager.STREAM_SYSTEM,
		AudioManager.STREAM_VOICE_CALL };
	/**
	 * This is the level the restore tests expect to see again after a boost.
	 */
	private static final int START_LEVEL = 3;

	private final AudioManager audioManager = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
	/**
	 * Kept so that tests can later drive the same activity through pause, stop and destroy.
	 */
	private ActivityController<MainActivity> controller;

	/** Sets every stream to START_LEVEL, then starts MainActivity. */
	private MainActivity start()
	{
		for (int stream : STREAMS)
		{
			// Set before the activity is created, so the levels it reads at start are START_LEVEL,
			// and flag 0 shows no UI.
			audioManager.setStreamVolume(stream, START_LEVEL, 0);
		}
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	/**
	 * Taps power and runs the main looper until the progress dialog gives way to the done dialog,
	 * checking that the bar ended on its finishing stage text.
	 */
	private static AlertDialog tapPowerUntilDone(MainActivity activity, int finishText) throws InterruptedException
	{
		activity.findViewById(R.id.imageButtonPower).performClick();
		// The tap shows the progress dialog at once, so the latest dialog right after the click is
		// that one.
		ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The loop ends as soon as a newer dialog replaces the progress one, or after 30 seconds;
		// if nothing replaced it, the assert below fails.
		long deadline = System.currentTimeMillis() + 30_000;
		while (ShadowAlertDialog.getLatestAlertDialog() == progress && System.currentTimeMillis() < deadline)
		{
			// Idling runs posted work such as progress steps and the done dialog, and the sleep
			// lets real time pass between idles.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(done != progress && done.isShowing());
		assertFalse(progress.isShowing());
		// The shadow keeps the last message that was set, so this shows the bar reached its
		// finishing stage text before it closed.
		assertEquals(activity.getString(finishText), shadowOf(progress).getMessage());
		return done;
	}

	private static int powerImage(MainActivity activity)
	{
		ImageView power = activity.findViewById(R.id.imageButtonPower);
		// Returns the drawable resource the image was made from, for example R.drawable.on after a
		// boost.
		return shadowOf(power.getDrawable()).getCreatedFromResId();
	}

	private void assertStreamsAtStartLevel()
	{
		for (int stream : STREAMS)
		{
			assertEquals(START_LEVEL, audioManager.getStreamVolume(stream));
		}
	}

	private static void click(MainActivity activity, String word)
	{
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		// Clicks the first view whose text contains the word; if nothing matches, the empty list
		// throws IndexOutOfBoundsException.
		found.get(0).performClick();
	}

	private static boolean offerWallAsked()
	{
		// True once anything has been logged under the MobileCore tag, which here only
		// showOfferWall does.
		return !ShadowLog.getLogsForTag(MobileCore.TAG).isEmpty();
	}

	@Test
	public void startShowsPowerOffAndBanner()
	{
		MainActivity activity = start();

		assertEquals(R.drawable.off, powerImage(activity));
		ImageView banner = activity.findViewById(R.id.inhouseBanner);
		assertNotNull(banner.getDrawable());
	}

	@Test
	public void boostRaisesEveryStreamToItsMaximumAndTheDoneButtonPlaysTheTone() throws Exception
	{
		MainActivity activity = start();

		AlertDialog done = tapPowerUntilDone(activity, R.string.enable_progress_dialog_finish_optimizations);

		for (int stream : STREAMS)
		{
			// A boost is judged by every stream sitting at its own maximum, whatever that maximum
			// is.
			assertEquals(audioManager.getStreamMaxVolume(stream), audioManager.getStreamVolume(stream));
		}
		assertEquals(R.drawable.on, powerImage(activity));
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(done.isShowing());
		// Exactly one tone is expected over the whole run, counted after the positive button has
		// closed the done dialog.
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
	}

	@Test
	public void secondTapRestoresTheLevelsReadAtStart() throws Exception
	{
		MainActivity activity = start();
		tapPowerUntilDone(activity, R.string.enable_progress_dialog_finish_optimizations).dismiss();

		// The first tap boosted, so this second tap must end on the disable finishing text, which
		// shows that the power button toggles.
		tapPowerUntilDone(activity, R.string.disable_progress_dialog_finish_optimizations);

		assertStreamsAtStartLevel();
		assertEquals(R.drawable.off, powerImage(activity));
	}

	@Test
	public void leavingAfterABoostRestoresTheLevels() throws Exception
	{
		MainActivity activity = start();
		tapPowerUntilDone(activity, R.string.enable_progress_dialog_finish_optimizations);

		// Pausing, stopping and destroying the activity with the boost left on must put every
		// stream back to the start level.
		controller.pause().stop().destroy();

		assertStreamsAtStartLevel();
	}

	@Test
	public void leavingDuringABoostStopsItAndKeepsTheRestoredLevels() throws Exception
	{
		MainActivity activity = start();
		activity.findViewById(R.id.imageButtonPower).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		long deadline = System.currentTimeMillis() + 30_000;
		// Waits until the bar reaches at least 5, so that leaving interrupts a task that is still
		// running.
		while (progress.getProgress() < 5 && System.currentTimeMillis() < deadline)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(progress.getProgress() >= 5);

		controller.pause().stop().destroy();
		// Read right after destroy; the loop below gives about one second (50 idles with 20 ms
		// sleeps) in which a task that is still running would move the bar.
		int stoppedAt = progress.getProgress();
		for (int i = 0; i < 50; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}

		// An unchanged bar shows the task stopped, and the levels must also be back at the start
		// level.
		assertEquals(stoppedAt, progress.getProgress());
		assertStreamsAtStartLevel();
	}

	/** Shows the exit dialog through the back key and clicks one of its buttons. */
	private static void exitDialogClick(MainActivity activity, int button)
	{
		// Sends the key-up of back straight to the activity, a second way into the dialog beside
		// onBackPressed in the test below.
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		exit.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(exit.isShowing());
	}

	@Test
	public void exitDialogExitFinishesHomeGoesHomeAndNeutralOpensTheOfferWall()
	{
		MainActivity activity = start();
		// onBackPressed shows the exit dialog too.
		activity.onBackPressed();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// Negative goes home: a MAIN intent in the HOME category with only the new-task flag, and
		// the activity keeps running.
		exitDialogClick(activity, DialogInterface.BUTTON_NEGATIVE);
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
		assertFalse(activity.isFinishing());

		// Neutral asks for the offer wall, which is seen through its log line, and also keeps the
		// activity.
		exitDialogClick(activity, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(offerWallAsked());
		assertFalse(activity.isFinishing());

		// Only the positive button finishes the activity.
		exitDialogClick(activity, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareOffersAChooserForTheStoreLink()
	{
		MainActivity activity = start();

		click(activity, "Share");

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent as its EXTRA_INTENT extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(activity.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.http_market_link)));
	}

	@Test
	public void rateOpensTheMarketLinkWhenAnAppHandlesIt()
	{
		MainActivity activity = start();
		// A made-up market app is registered with the package manager, so a VIEW intent with the
		// market scheme resolves to it.
		ComponentName market = new ComponentName("com.example.market", "com.example.market.Details");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("market");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(market);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(market, filter);

		click(activity, "Rate");

		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(activity.getString(R.string.market_link)), view.getData());
		assertFalse(offerWallAsked());
	}

	@Test
	public void rateWithNoMarketAppOpensTheOfferWallInstead()
	{
		MainActivity activity = start();

		// With no app for the market link, nothing is started and the offer wall is asked for
		// instead.
		click(activity, "Rate");

		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(offerWallAsked());
	}

	@Test
	public void moreOpensTheOfferWall()
	{
		MainActivity activity = start();

		click(activity, "More");

		assertTrue(offerWallAsked());
	}
}
