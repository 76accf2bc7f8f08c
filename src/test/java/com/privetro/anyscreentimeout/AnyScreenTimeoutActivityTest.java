/*
 * Drives the main screen under Robolectric and checks what it shows, what it writes to the system
 * settings and preferences, and which activities it starts. Each test calls start() first, which
 * also fills the controller field that later lifecycle steps (pause, destroy, recreate) go
 * through. The helpers press or touch views and then idle the main looper, so posted work has run
 * before any assertion reads a text or a setting. Settings are read back with -1 as the default,
 * so "never written" stays distinct from any value the screen could store.
 */
package com.privetro.anyscreentimeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AnyScreenTimeoutActivityTest
{
	/**
	 * The activity runs inside this same application, so its writes through this resolver are what
	 * the tests read back.
	 */
	Application app = RuntimeEnvironment.getApplication();
	ContentResolver cr = app.getContentResolver();
	ActivityController<AnyScreenTimeoutActivity> controller;

	/**
	 * setup() takes the activity through create, start and resume until it is visible; the
	 * controller is overwritten on every call, so a second start() leaves the first activity
	 * unreachable through it.
	 */
	AnyScreenTimeoutActivity start()
	{
		controller = Robolectric.buildActivity( AnyScreenTimeoutActivity.class ).setup();
		return controller.get();
	}

	/**
	 * Buttons and checkboxes are TextViews too, so labels of preset buttons can be read the same
	 * way; an id of some other view type throws ClassCastException.
	 */
	static String text( android.app.Activity a, int id )
	{
		return ((TextView) a.findViewById( id )).getText().toString();
	}

	/**
	 * Clicks run their listeners at once, but anything they post waits for the single idle after
	 * the last id, so all ids in one call share one looper pass.
	 */
	static void tap( android.app.Activity a, int... ids )
	{
		for( int id : ids )
		{
			a.findViewById( id ).performClick();
		}
		shadowOf( Looper.getMainLooper() ).idle();
	}

	static void touch( View v, int action, float x )
	{
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, and y is half the height, so the point is inside
		// the view vertically whatever x is.
		v.dispatchTouchEvent( MotionEvent.obtain( now, now, action, x, v.getHeight() / 2f, 0 ) );
		shadowOf( Looper.getMainLooper() ).idle();
	}

	/** Holds a view down for about a second through the main looper's clock, then waits a tick. */
	static void hold( View v )
	{
		touch( v, MotionEvent.ACTION_DOWN, 1 );
		// Advancing the paused looper's clock fires tasks the press has scheduled with delays,
		// without real waiting; the 200 ms after release lets any trailing task run.
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 1000 ) );
		touch( v, MotionEvent.ACTION_UP, 1 );
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 200 ) );
	}

	int timeout()
	{
		// 150000 elsewhere means 2 min 30 s: the screen splits milliseconds into whole minutes and
		// a seconds field.
		return Settings.System.getInt( cr, Settings.System.SCREEN_OFF_TIMEOUT, -1 );
	}

	void denyWrite()
	{
		// Marks the write-settings app-op as errored for this uid and package, so the screen sees
		// the grant as refused.
		shadowOf( app.getSystemService( AppOpsManager.class ) ).setMode( AppOpsManager.OPSTR_WRITE_SETTINGS,
			Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED );
	}

	@Test
	public void startShowsTimeoutAndActionBarMenu()
	{
		Settings.System.putInt( cr, Settings.System.SCREEN_OFF_TIMEOUT, 150000 );
		AnyScreenTimeoutActivity a = start();
		assertEquals( "2 min", text( a, R.id.tvMin ) );
		assertEquals( "30 s", text( a, R.id.tvSec ) );

		Toolbar bar = a.findViewById( androidx.appcompat.R.id.action_bar );
		Menu menu = bar.getMenu();
		// The toolbar menu holds five items: About, Help, rate, Plus and other apps, all used in
		// menuShowsDialogsAndStoreLinks.
		assertEquals( 5, menu.size() );
		assertNotNull( menu.findItem( R.id.menuAbout ) );
	}

	@Test
	public void startShowsInfAndUnsetAsOneMinute()
	{
		// Nothing is written to SCREEN_OFF_TIMEOUT yet, so the screen falls back to 1 min 0 s.
		AnyScreenTimeoutActivity a = start();
		assertEquals( "1 min", text( a, R.id.tvMin ) );
		assertEquals( "0 s", text( a, R.id.tvSec ) );

		// Integer.MAX_VALUE is the stored form of INF, shown in both fields.
		Settings.System.putInt( cr, Settings.System.SCREEN_OFF_TIMEOUT, Integer.MAX_VALUE );
		a = start();
		assertEquals( "INF", text( a, R.id.tvMin ) );
		assertEquals( "INF", text( a, R.id.tvSec ) );
	}

	@Test
	public void okWritesSteppedTimeoutAndCloses()
	{
		AnyScreenTimeoutActivity a = start();
		// From 1 min 0 s, one minute step and two 5 s steps give 2 min 10 s, stored as 130000 ms.
		tap( a, R.id.bnMinUP, R.id.bnSecUP, R.id.bnSecUP );
		assertEquals( "2 min", text( a, R.id.tvMin ) );
		assertEquals( "10 s", text( a, R.id.tvSec ) );
		((CheckBox) a.findViewById( R.id.cbOneTouch )).setChecked( false );
		tap( a, R.id.bnOK );
		assertEquals( 130000, timeout() );
		assertFalse( app.getSharedPreferences( "PRESETS", Context.MODE_PRIVATE ).getBoolean( "OneTouch", true ) );
		assertTrue( a.isFinishing() );
	}

	@Test
	public void cancelClosesWithoutWriting()
	{
		AnyScreenTimeoutActivity a = start();
		// The pending 2 min is dropped; the timeout is still the unwritten -1.
		tap( a, R.id.bnMinUP, R.id.bnCancel );
		assertEquals( -1, timeout() );
		assertTrue( a.isFinishing() );
	}

	@Test
	public void steppersWrapAndKeepInfRules()
	{
		AnyScreenTimeoutActivity a = start();
		tap( a, R.id.bnMinDN, R.id.bnMinDN );    // 1 -> 0 -> INF
		assertEquals( "INF", text( a, R.id.tvMin ) );
		tap( a, R.id.bnMinUP );                  // past INF wraps to 0
		assertEquals( "0 min", text( a, R.id.tvMin ) );
		tap( a, R.id.bnSecDN );                  // 0 wraps to 55
		assertEquals( "55 s", text( a, R.id.tvSec ) );
		tap( a, R.id.bnSecUP );                  // 55 wraps to 0
		assertEquals( "0 s", text( a, R.id.tvSec ) );
		tap( a, R.id.bnSecUP, R.id.bnMinDN );    // INF keeps seconds at 0
		assertEquals( "INF", text( a, R.id.tvSec ) );
		tap( a, R.id.bnSecDN );                  // leaving INF down drops minutes to 0
		assertEquals( "0 min", text( a, R.id.tvMin ) );
		assertEquals( "55 s", text( a, R.id.tvSec ) );
		tap( a, R.id.bnMinDN, R.id.bnSecUP );    // leaving INF up drops minutes to 0 without a step
		assertEquals( "0 min", text( a, R.id.tvMin ) );
		assertEquals( "0 s", text( a, R.id.tvSec ) );
		// From 0 min 0 s one minute step down reaches INF again, so OK writes Integer.MAX_VALUE.
		tap( a, R.id.bnMinDN, R.id.bnOK );
		assertEquals( Integer.MAX_VALUE, timeout() );
	}

	@Test
	public void heldStepperRepeatsByTen()
	{
		AnyScreenTimeoutActivity a = start();
		hold( a.findViewById( R.id.bnMinUP ) );  // 1 -> 10 -> 20, the click after release dropped
		assertEquals( "20 min", text( a, R.id.tvMin ) );
		// Three single taps from 20 min give 23 min.
		tap( a, R.id.bnMinUP, R.id.bnMinUP, R.id.bnMinUP );
		hold( a.findViewById( R.id.bnMinDN ) );  // 23 rounds up to 30, then 20, 10
		assertEquals( "10 min", text( a, R.id.tvMin ) );
	}

	@Test
	public void presetsAreLabelledAndLoadOrApply()
	{
		// P4 is left unset, so it shows INF; labels take three forms: under a minute in seconds,
		// whole minutes as "n min", otherwise m:ss, so 330 s shows 5:30.
		app.getSharedPreferences( "PRESETS", Context.MODE_PRIVATE ).edit()
			.putInt( "P1", 45 ).putInt( "P2", 120 ).putInt( "P3", 330 ).putBoolean( "OneTouch", false ).commit();
		AnyScreenTimeoutActivity a = start();
		assertEquals( "45 s", text( a, R.id.bnP1 ) );
		assertEquals( "2 min", text( a, R.id.bnP2 ) );
		assertEquals( "5:30", text( a, R.id.bnP3 ) );
		assertEquals( "INF", text( a, R.id.bnP4 ) );

		// With one-touch off, a preset only loads into the steppers and the screen stays open.
		tap( a, R.id.bnP3 );
		assertEquals( "5 min", text( a, R.id.tvMin ) );
		assertEquals( "30 s", text( a, R.id.tvSec ) );
		assertFalse( a.isFinishing() );

		// Ticking one-touch makes the same preset press write 330000 ms at once and close.
		tap( a, R.id.cbOneTouch, R.id.bnP3 );
		assertEquals( 330000, timeout() );
		assertTrue( a.isFinishing() );
	}

	@Test
	public void withoutWriteGrantNothingIsWrittenAndTheGrantIsAsked()
	{
		Settings.System.putInt( cr, Settings.System.SCREEN_BRIGHTNESS, 102 );
		denyWrite();
		AnyScreenTimeoutActivity a = start();
		SeekBar sb = a.findViewById( R.id.sbBrightness );
		// A press and release at mid-width is a slider change, one of four write attempts together
		// with OK, preset P1 and the auto-brightness box.
		touch( sb, MotionEvent.ACTION_DOWN, sb.getWidth() / 2f );
		touch( sb, MotionEvent.ACTION_UP, sb.getWidth() / 2f );
		tap( a, R.id.bnOK, R.id.bnP1, R.id.cbAutoB );

		assertEquals( -1, timeout() );
		// Brightness keeps its 102 and the mode was never written, so no attempt got through.
		assertEquals( 102, Settings.System.getInt( cr, Settings.System.SCREEN_BRIGHTNESS, -1 ) );
		assertEquals( -1, Settings.System.getInt( cr, Settings.System.SCREEN_BRIGHTNESS_MODE, -1 ) );
		assertFalse( a.isFinishing() );
		assertEquals( "This app needs permission to modify the system settings. Please grant it.", ShadowToast.getTextOfLatestToast() );
		// Each of the four blocked attempts starts one request for the grant, each for this
		// package, and they are read in order.
		for( int i = 0; i < 4; i++ )
		{
			Intent asked = shadowOf( a ).getNextStartedActivityForResult().intent;
			assertEquals( Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction() );
			assertEquals( "package:com.privetro.anyscreentimeout", asked.getDataString() );
		}
	}

	@Test
	public void sliderShowsAndWritesBrightness()
	{
		Settings.System.putInt( cr, Settings.System.SCREEN_BRIGHTNESS, 102 );
		AnyScreenTimeoutActivity a = start();
		SeekBar sb = a.findViewById( R.id.sbBrightness );
		// 102 of 255 is 40%, so the slider's 0 to 100 range maps onto the 0 to 255 setting.
		assertEquals( 40, sb.getProgress() );
		assertEquals( "40%", text( a, R.id.tvScreenBrightness ) );
		// Touching at the right edge inside the padding moves the slider to 100, written as 255.
		touch( sb, MotionEvent.ACTION_DOWN, sb.getWidth() - sb.getPaddingRight() );
		touch( sb, MotionEvent.ACTION_UP, sb.getWidth() - sb.getPaddingRight() );
		assertEquals( "100%", text( a, R.id.tvScreenBrightness ) );
		assertEquals( 255, Settings.System.getInt( cr, Settings.System.SCREEN_BRIGHTNESS, -1 ) );
	}

	@Test
	public void autoBrightnessTogglesModeAndSlider()
	{
		// Mode 1 is automatic brightness, so the box starts ticked and the slider disabled.
		Settings.System.putInt( cr, Settings.System.SCREEN_BRIGHTNESS_MODE, 1 );
		AnyScreenTimeoutActivity a = start();
		SeekBar sb = a.findViewById( R.id.sbBrightness );
		assertTrue( ((CheckBox) a.findViewById( R.id.cbAutoB )).isChecked() );
		assertFalse( sb.isEnabled() );

		// The slider is set to 60 and the stored brightness to 7, to show which one wins when
		// automatic is turned off.
		sb.setProgress( 60 );
		Settings.System.putInt( cr, Settings.System.SCREEN_BRIGHTNESS, 7 );
		tap( a, R.id.cbAutoB );
		assertEquals( 0, Settings.System.getInt( cr, Settings.System.SCREEN_BRIGHTNESS_MODE, -1 ) );
		// Unticking writes the slider's value, not the stored 7: 60% of 255 is 153.
		assertEquals( 153, Settings.System.getInt( cr, Settings.System.SCREEN_BRIGHTNESS, -1 ) );
		assertTrue( sb.isEnabled() );
		tap( a, R.id.cbAutoB );
		assertEquals( 1, Settings.System.getInt( cr, Settings.System.SCREEN_BRIGHTNESS_MODE, -1 ) );
		assertFalse( sb.isEnabled() );
	}

	@Test
	public void statusLineShowsFreeSpaceAndBattery()
	{
		// With ShadowStatFs's 4096-byte blocks, 1310720 available blocks are 5368709120 bytes,
		// shown as 5120MB at 1048576 bytes per MB.
		ShadowStatFs.registerStats( Environment.getDataDirectory(), 2000000, 1310720, 1310720 );
		// Level 45 of scale 50 shows as 90%, and temperature 312 in tenths of a degree shows as
		// 31.2.
		app.sendStickyBroadcast( new Intent( Intent.ACTION_BATTERY_CHANGED )
			.putExtra( "level", 45 ).putExtra( "scale", 50 ).putExtra( "temperature", 312 ) );
		AnyScreenTimeoutActivity a = start();
		// 200 ms of looper time lets the first status refresh run.
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 200 ) );
		String status = text( a, R.id.tvTime );
		assertTrue( status, status.contains( "Free: 5120MB" ) );
		assertTrue( status, status.contains( "Battery: 90% 31.2" ) );
		controller.pause().stop().destroy();     // the status loop stops with the screen
		shadowOf( Looper.getMainLooper() ).idle();
		// ZERO means no task is left queued, so the periodic refresh is no longer re-posting
		// itself after destroy.
		assertEquals( Duration.ZERO, shadowOf( Looper.getMainLooper() ).getNextScheduledTaskTime() );
	}

	@Test
	public void menuShowsDialogsAndStoreLinks()
	{
		AnyScreenTimeoutActivity a = start();
		Menu menu = ((Toolbar) a.findViewById( androidx.appcompat.R.id.action_bar )).getMenu();

		menu.performIdentifierAction( R.id.menuAbout, 0 );
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// The About dialog puts "Version 1.0" and a blank line ahead of the about text.
		assertEquals( "Version 1.0\n\n" + a.getString( R.string.strAbout ), shadowOf( dlg ).getMessage().toString() );
		menu.performIdentifierAction( R.id.menuHelp, 0 );
		assertEquals( a.getString( R.string.strHints ), shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).getMessage().toString() );

		menu.performIdentifierAction( R.id.menuRateApp, 0 );
		// Store items open the store's own scheme: rating opens this package's details page, Plus
		// another package's, other apps a search.
		assertEquals( "market://details?id=com.privetro.anyscreentimeout", shadowOf( a ).getNextStartedActivity().getDataString() );
		menu.performIdentifierAction( R.id.menuPlus, 0 );
		assertTrue( shadowOf( a ).getNextStartedActivity().getDataString().startsWith( "market://details?id=" ) );
		menu.performIdentifierAction( R.id.menuOtherApps, 0 );
		assertTrue( shadowOf( a ).getNextStartedActivity().getDataString().startsWith( "market://search?q=" ) );
	}

	@Test
	public void rateAppFallsBackToTheWebWithoutAStore()
	{
		AnyScreenTimeoutActivity a = start();
		// With checkActivities on, starting an intent that nothing resolves throws
		// ActivityNotFoundException; only the web page is registered, so the store link fails and
		// the screen must fall back to the web address.
		shadowOf( app ).checkActivities( true );
		Intent web = new Intent( Intent.ACTION_VIEW, Uri.parse( "http://play.google.com/store/apps/details?id=com.privetro.anyscreentimeout" ) );
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf( app.getPackageManager() ).addResolveInfoForIntent( web, browser );

		((Toolbar) a.findViewById( androidx.appcompat.R.id.action_bar )).getMenu().performIdentifierAction( R.id.menuRateApp, 0 );
		assertEquals( web.getDataString(), shadowOf( a ).getNextStartedActivity().getDataString() );
	}

	@Test
	public void presetEditorSavesAndLabelsShowThem()
	{
		AnyScreenTimeoutActivity a = start();
		// The edit button starts the Presets activity; the main screen is then stopped as when
		// leaving it.
		tap( a, R.id.bnPEdit );
		Intent started = shadowOf( a ).getNextStartedActivity();
		assertEquals( Presets.class.getName(), a.getPackageManager().resolveActivity( started, 0 ).activityInfo.name );
		controller.pause().stop();

		Presets p = Robolectric.buildActivity( Presets.class, started ).setup().get();
		// P1 starts at 3 min, so one minute step gives 4 min before OK saves it.
		tap( p, R.id.bnP1MinUP, R.id.bnPOK );
		// The label shows the new P1 only after the main screen comes back to the front.
		controller.restart().resume().postResume();
		assertEquals( "4 min", text( a, R.id.bnP1 ) );
	}

	/**
	 * From 1 min 0 s, one minute and one 5 s step give 2 min 5 s, which must come back from saved
	 * state after recreate.
	 */
	@Test
	public void pendingTimeoutSurvivesRecreation()
	{
		start();
		tap( controller.get(), R.id.bnMinUP, R.id.bnSecUP );
		controller.recreate();
		assertEquals( "2 min", text( controller.get(), R.id.tvMin ) );
		assertEquals( "5 s", text( controller.get(), R.id.tvSec ) );
	}

	@Test
	public void adBannerFollowsTheScreen()
	{
		// The ad view here is the stub banner, which loads a plain "Ad" placeholder.
		AnyScreenTimeoutActivity a = start();
		TextView ad = a.findViewById( R.id.adView );
		assertEquals( "Ad", ad.getText().toString() );
		controller.pause();
		// The screen passes its pause and resume on to the banner, and destroy clears it.
		assertFalse( ad.isEnabled() );
		controller.resume();
		assertTrue( ad.isEnabled() );
		controller.pause().stop().destroy();
		assertEquals( "", ad.getText().toString() );
	}
}
