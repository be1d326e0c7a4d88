/*
 * Shows a power button that switches between boosting all seven audio streams to their maximum and
 * restoring the levels captured at startup. A click flips powerOn and starts a worker thread. The
 * worker sleeps in small steps and posts numbered messages to messageHandler, which advances a
 * progress dialog on the main thread. When the dialog reaches its maximum, the worker sends a done
 * code, and only then are the volumes changed and a result dialog shown. The saved volumes are
 * also restored in onDestroy, so leaving the activity undoes a boost. The back key opens an exit
 * dialog instead of closing the activity. The share, rate and more buttons fall back to the ad
 * offer wall on failure.
 */
package com.solvotra.volume.booster;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ironsource.mobilcore.MobileCore;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class MainActivity extends Activity 
{
	private AdHelper          adHelper;
	private ImageButton       powerButton;
	private AudioManager      audioManager;
	private VolumeHelper      volumeHelper;
	private ImageView         bannerView;
	/**
	 * Each process keeps its latest worker here so a new click can interrupt one that is still
	 * running.
	 */
	private Thread            enableThread, disableThread;
	/**
	 * These dialogs are shared between a worker thread, which polls their progress, and the
	 * handler, which increments it.
	 */
	private ProgressDialog    enableProgressDialog, disableProgressDialog;
	private StartAppAd        startAppAd     = new StartAppAd(this);
	/**
	 * Starts false, matching the off icon set in onCreate.
	 */
	private boolean           powerOn;
	
	// Default volumes
	private int savedAlarmVolume;
	private int savedDtmfVolume;
	private int savedMusicVolume;
	private int savedNotificationVolume;
	private int savedRingVolume;
	private int savedSystemVolume;
	private int savedVoiceCallVolume;
	
	/**
	 * This handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there. It reads arg1 as a code: 10 and 20 are enable and disable steps,
	 * and 15 and 25 are enable and disable completion.
	 */
	@SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			super.handleMessage(message);
			
			// A worker's last message can arrive after this activity is destroyed; it is dropped.
			if (isDestroyed())
			{
				return;
			}
			
			// All done! (enable)
			if (message.arg1 == 15)
			{
				// Volumes change only here, after the progress dialog has finished, not during the
				// steps.
				showEnableDoneDialog();
				maxAllVolumes();
				powerButton.setImageResource(R.drawable.on);
			}
			// All done! (disable)
			else if (message.arg1 == 25)
			{
				showDisableDoneDialog();
				restoreVolumes();
				powerButton.setImageResource(R.drawable.off);
			}
			// Increment the disable progress bar
			else if (message.arg1 == 20)
			{
				disableProgressDialog.incrementProgressBy(1);
				
				// At steps 10 through 80, each tenth step swaps in the next label. The labels
				// follow the same stream order as maxAllVolumes and restoreVolumes: alarm, DTMF,
				// music, notification, ring, system, voice call, then a final label. Between these
				// marks the previous label stays.
				if (disableProgressDialog.getProgress() == 10)
				{
					disableProgressDialog.setMessage(getResources().getString(R.string.disable_progress_dialog_alarm));
				}
				if (disableProgressDialog.getProgress() == 20)
				{
					disableProgressDialog.setMessage(getResources().getString(R.string.disable_progress_dialog_dtmf));
				}
				if (disableProgressDialog.getProgress() == 30)
				{
					disableProgressDialog.setMessage(getResources().getString(R.string.disable_progress_dialog_music));
				}
				if (disableProgressDialog.getProgress() == 40)
				{
					disableProgressDialog.setMessage(getResources().getString(R.string.disable_progress_dialog_notification));
				}
				if (disableProgressDialog.getProgress() == 50)
				{
					disableProgressDialog.setMessage(getResources().getString(R.string.disable_progress_dialog_ring));
				}
				if (disableProgressDialog.getProgress() == 60)
				{
					disableProgressDialog.setMessage(getResources().getString(R.string.disable_progress_dialog_system));
				}
				if (disableProgressDialog.getProgress() == 70)
				{
					disableProgressDialog.setMessage(getResources().getString(R.string.disable_progress_dialog_voice_call));
				}
				if (disableProgressDialog.getProgress() == 80)
				{
					disableProgressDialog.setMessage(getResources().getString(R.string.disable_progress_dialog_finish_optimizations));
				}
			}
			// Increment the enable progress bar
			else if (message.arg1 == 10)
			{
				// One step is one percent, because the dialog's max is 100.
				enableProgressDialog.incrementProgressBy(1);
				
				if (enableProgressDialog.getProgress() == 10)
				{
					enableProgressDialog.setMessage(getResources().getString(R.string.enable_progress_dialog_alarm));
				}
				if (enableProgressDialog.getProgress() == 20)
				{
					enableProgressDialog.setMessage(getResources().getString(R.string.enable_progress_dialog_dtmf));
				}
				if (enableProgressDialog.getProgress() == 30)
				{
					enableProgressDialog.setMessage(getResources().getString(R.string.enable_progress_dialog_music));
				}
				if (enableProgressDialog.getProgress() == 40)
				{
					enableProgressDialog.setMessage(getResources().getString(R.string.enable_progress_dialog_notification));
				}
				if (enableProgressDialog.getProgress() == 50)
				{
					enableProgressDialog.setMessage(getResources().getString(R.string.enable_progress_dialog_ring));
				}
				if (enableProgressDialog.getProgress() == 60)
				{
					enableProgressDialog.setMessage(getResources().getString(R.string.enable_progress_dialog_system));
				}
				if (enableProgressDialog.getProgress() == 70)
				{
					enableProgressDialog.setMessage(getResources().getString(R.string.enable_progress_dialog_voice_call));
				}
				if (enableProgressDialog.getProgress() == 80)
				{
					enableProgressDialog.setMessage(getResources().getString(R.string.enable_progress_dialog_finish_optimizations));
				}
				
			}
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        // The ad SDKs are initialised before setContentView so the splash can appear over the
        // startup.
        MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.ALL_UNITS);
        
        StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", true);
        StartAppAd.showSplash(this, savedInstanceState);
        
        setContentView(R.layout.activity_main);
        
        StartAppAd.showSlider(this);
        
        volumeHelper = new VolumeHelper(this);
        adHelper = new AdHelper(this, "h1a2");
        
        // Both views are looked up after setContentView, since findViewById needs the inflated
        // layout.
        bannerView = this.findViewById(R.id.inhouseBanner);
        
        powerButton = this.findViewById(R.id.imageButtonPower);
        
        // Backup current volumes
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        
        // These readings are taken before any change, so restoreVolumes returns each stream to its
        // level at launch. For example, a music level of 7 is written back as 7 even after a boost
        // to the stream's maximum.
        savedAlarmVolume        = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        savedDtmfVolume         = audioManager.getStreamVolume(AudioManager.STREAM_DTMF);
        savedMusicVolume        = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        savedNotificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        savedRingVolume         = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        savedSystemVolume       = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        savedVoiceCallVolume    = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        
        powerButton.setImageResource(R.drawable.off);
        
        adHelper.loadBanner(bannerView);
        adHelper.showAd(false, null);
        
        MobileCore.showStickee(this);
    }
	
	/**
	 * The icon and flag flip at once, before the worker runs. The handler sets the same icon again
	 * on completion.
	 */
	public void imageButtonPowerClick(View view)
	{
		if (powerOn)
		{
			powerButton.setImageResource(R.drawable.off);
			powerOn = false;
			startDisableProcess();
		}
		else
		{
			powerButton.setImageResource(R.drawable.on);
			powerOn = true;
			startEnableProcess();
		}
	}
	
	private void startEnableProcess()
	{
		// A new dialog is built for each run. It cannot be cancelled, so the user waits until the
		// worker reaches 100.
		enableProgressDialog = new ProgressDialog(MainActivity.this);
		enableProgressDialog.setTitle(getResources().getString(R.string.enable_progress_dialog_title));
		enableProgressDialog.setMessage(getResources().getString(R.string.enable_progress_dialog_message));
		enableProgressDialog.setCancelable(false);
		enableProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		enableProgressDialog.setProgress(0);
		enableProgressDialog.setMax(100);
		enableProgressDialog.show();
		
		// Interrupting makes the old worker's sleep throw, so it leaves its loop through the catch
		// block below.
		if (null != enableThread && enableThread.isAlive())
		{
			enableThread.interrupt();
		}
		enableThread = new Thread(new Runnable() 
		{
			@Override
			public void run()
			{
				try
				{
					// Each pass waits 60 ms and asks the main thread for one step, so 100 steps
					// take at least about 6 seconds. Progress is read from this worker thread,
					// while the handler updates it, so the loop ends only once done is sent or
					// the activity is destroyed.
					while (!isDestroyed())
					{
						Thread.sleep(60);
						
						Message stepMessage = Message.obtain();
						stepMessage.arg1 = 10;
						messageHandler.sendMessage(stepMessage);
						
						// Done
						if (enableProgressDialog.getProgress() == enableProgressDialog.getMax())
						{
							enableProgressDialog.dismiss();
							
							Message doneMessage = Message.obtain();
							doneMessage.arg1 = 15;
							messageHandler.sendMessage(doneMessage);
							break;
						}
					}
				}
				catch (Exception e)
				{
				    e.printStackTrace();
				    showOfferWall();
				}
			}
		});
		
		enableThread.start();
	}
	
	private void startDisableProcess()
	{
		disableProgressDialog = new ProgressDialog(MainActivity.this);
		disableProgressDialog.setTitle(getResources().getString(R.string.disable_progress_dialog_title));
		disableProgressDialog.setMessage(getResources().getString(R.string.disable_progress_dialog_message));
		disableProgressDialog.setCancelable(false);
		disableProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		disableProgressDialog.setProgress(0);
		disableProgressDialog.setMax(100);
		disableProgressDialog.show();
		
		if (null != disableThread && disableThread.isAlive())
		{
			disableThread.interrupt();
		}
		disableThread = new Thread(new Runnable() 
		{
			@Override
			public void run()
			{
				try
				{
					while (!isDestroyed())
					{
						// Each pass waits 30 ms, half of the enable pause, so the 100 disable
						// steps take at least about 3 seconds.
						Thread.sleep(30);
						
						Message stepMessage = Message.obtain();
						stepMessage.arg1 = 20;
						messageHandler.sendMessage(stepMessage);
						
						// Done
						if (disableProgressDialog.getProgress() == disableProgressDialog.getMax())
						{
							disableProgressDialog.dismiss();
							
							Message doneMessage = Message.obtain();
							doneMessage.arg1 = 25;
							messageHandler.sendMessage(doneMessage);
							break;
						}
					}
				}
				catch (Exception e)
				{
				    e.printStackTrace();
				    showOfferWall();
				}
			}
		});
		
		disableThread.start();
	}

	protected void showEnableDoneDialog()
	{
		// Wrapping the activity in the platform dialog theme gives this builder that theme's look.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Dialog));
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(getResources().getString(R.string.enable_done_dialog_title));
		builder.setMessage(getResources().getString(R.string.enable_done_dialog_message));
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.enable_done_dialog_positive_button), new DoneDialogListener());
		
		AlertDialog alert = builder.create();
		alert.show();
		
		// Buttons are fetched after show(). The null check keeps the green colouring optional if
		// the positive button is missing.
		Button positiveButton  = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		
		if (null != positiveButton)
		{
			positiveButton.setBackgroundColor(Color.GREEN);
		}
	}
	
	protected void showDisableDoneDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Dialog));
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(getResources().getString(R.string.disable_done_dialog_title));
		builder.setMessage(getResources().getString(R.string.disable_done_dialog_message));
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.disable_done_dialog_positive_button), new DoneDialogListener());
		
		AlertDialog alert = builder.create();
		alert.show();
		
		Button positiveButton  = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		
		if (null != positiveButton)
		{
			positiveButton.setBackgroundColor(Color.GREEN);
		}
	}
	
	private final class DoneDialogListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int id) 
		{
			// Cancels the dialog, then forwards to volumeHelper.onDone with the fixed arguments
			// false and true.
			dialog.cancel();
			volumeHelper.onDone(false, true);
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		startAppAd.onResume();
		// Reloads the banner on every resume, not just in onCreate.
		adHelper.loadBanner(bannerView);
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		startAppAd.onPause();
	}
	
	@Override
    public void onBackPressed()
    {
		System.out.println("onBackPressed");
		// super is not called, so the back key never closes the activity directly. Closing goes
		// through the exit dialog's positive button.
		showExitDialog();
    }
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
	    // Back is consumed here, returning true, and sent to the exit dialog. Other keys keep the
	    // default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	        onBackPressed();
	        return true;
	    }
	    return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		// Runs on every destroy, whether or not boosting was enabled. If it was never enabled, the
		// saved values are just written back unchanged.
		restoreVolumes();
		powerButton.setImageResource(R.drawable.off);
		
		volumeHelper.release();
		adHelper.release();
	}
	
	protected void maxAllVolumes()
	{
		// Each stream is set to its own maximum because the ranges differ between streams. Flags 0
		// changes the level without showing the volume panel or playing a sound.
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, max, 0);
		
		max = audioManager.getStreamMaxVolume(AudioManager.STREAM_DTMF);
		audioManager.setStreamVolume(AudioManager.STREAM_DTMF, max, 0);
		
		max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
		
		max = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, max, 0);
		
		max = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		audioManager.setStreamVolume(AudioManager.STREAM_RING, max, 0);
		
		max = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, max, 0);
		
		max = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, max, 0);
	}
	
	public void restoreVolumes()
	{
		// Writes back the levels read in onCreate, again with flags 0 so no UI or sound
		// accompanies the change.
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedAlarmVolume, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_DTMF, savedDtmfVolume, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedMusicVolume, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, savedNotificationVolume, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_RING, savedRingVolume, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, savedSystemVolume, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVoiceCallVolume, 0);
	}
	
	/**
	 * The dialog offers three ways out: the positive button finishes the activity after an ad, the
	 * negative button goes to the home screen with the activity still alive, and the neutral
	 * button opens the offer wall.
	 */
	public void showExitDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Dialog));
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(getResources().getString(R.string.exit_dialog_title));
        builder.setMessage(getResources().getString(R.string.exit_dialog_message));
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.exit_dialog_positive_button), new ExitAdListener());
        builder.setNegativeButton(getResources().getString(R.string.exit_dialog_negative_button), new HomeButtonListener());
        builder.setNeutralButton(getResources().getString(R.string.exit_dialog_neutral_button), new OfferWallListener());
        
        AlertDialog alert = builder.create();
        alert.show();
        
        Button positiveButton  = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negativeButton  = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button neutralButton = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
        
        // Colours are applied only when all three buttons exist, so the dialog never ends up
        // partly coloured.
        if (null != neutralButton && null != negativeButton && null != positiveButton)
        {
            positiveButton.setBackgroundColor(Color.RED);
            negativeButton.setBackgroundColor(Color.GREEN);
            neutralButton.setBackgroundColor(Color.LTGRAY);
        }
    }
	
	private final class ExitAdListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int id) 
        {
            dialog.cancel();
            // finish() runs only from the callback passed to showAd, so the activity stays open
            // until adHelper calls onFinished.
            adHelper.showAd(false, adHelper.new Callback()
            {
                @Override
                public void onFinished()
                {
                    MainActivity.this.finish();
                }
            });
        }
    }
	
	private final class HomeButtonListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int id)
        {
            dialog.cancel();
            
            try
            {
                // Starting the home activity sends this app to the background without finishing it
                // or restoring volumes.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

	private final class OfferWallListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int id)
        {
            dialog.cancel();
            showOfferWall();
        }
    }
	
	public void imageButtonShareClick(View view)
    {
        try
        {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            // The share text is built from the string resource with the store link appended. The
            // chooser lets the user pick the target app.
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey, check out this cool app: " + getResources().getString(R.string.http_market_link));
            startActivity(Intent.createChooser(sendIntent, "Share via"));
        }
        catch (Exception e)
        {
            showOfferWall();
        }
        
    }
	
	public void imageButtonRateClick(View view)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.market_link)));
            // The intent is launched only if some installed app can handle the store link.
            // Otherwise the offer wall is shown instead.
            if (intent.resolveActivity(getPackageManager()) != null)
            {
                startActivity(intent);
            }
            else
            {
                showOfferWall();
            }
        }
        catch (Exception e)
        {
            showOfferWall();
        }
    }
	
	public void imageButtonMoreClick(View view)
    {
        showOfferWall();
    }
	
	public void showOfferWall()
    {
        // No listener is passed, so nothing is told when the wall closes. refreshOffers is called
        // right after showing it.
        MobileCore.showOfferWall(MainActivity.this, null);
        MobileCore.refreshOffers();
    }
}
