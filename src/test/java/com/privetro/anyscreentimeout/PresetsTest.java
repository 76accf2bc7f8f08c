/*
 * Tests the preset editor, opened from the very intent the main screen's edit button starts, and
 * reuses tap, text and hold from the main screen's tests. Unset presets start as P1 3 min, P2 5
 * min, P3 8 min and P4 INF; saved ones come from the "PRESETS" preferences. start() fills main and
 * controller, which the tests use to destroy or recreate the screens.
 */
package com.privetro.anyscreentimeout;

import static com.privetro.anyscreentimeout.AnyScreenTimeoutActivityTest.hold;
import static com.privetro.anyscreentimeout.AnyScreenTimeoutActivityTest.tap;
import static com.privetro.anyscreentimeout.AnyScreenTimeoutActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PresetsTest
{
	SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences( "PRESETS", Context.MODE_PRIVATE );
	ActivityController<AnyScreenTimeoutActivity> main;
	ActivityController<Presets> controller;

	/** Starts the editor the way the main screen's bnPEdit does. */
	Presets start()
	{
		main = Robolectric.buildActivity( AnyScreenTimeoutActivity.class ).setup();
		AnyScreenTimeoutActivity a = main.get();
		tap( a, R.id.bnPEdit );
		controller = Robolectric.buildActivity( Presets.class, shadowOf( a ).getNextStartedActivity() ).setup();
		return controller.get();
	}

	@Test
	public void showsPresetsAsMinutesAndSeconds()
	{
		// 330 s is 5 min 30 s; the other presets stay unset and show their defaults.
		prefs.edit().putInt( "P2", 330 ).commit();
		Presets p = start();
		assertEquals( "3 min", text( p, R.id.tvP1Min ) );
		assertEquals( "0 s", text( p, R.id.tvP1Sec ) );
		assertEquals( "5 min", text( p, R.id.tvP2Min ) );
		assertEquals( "30 s", text( p, R.id.tvP2Sec ) );
		assertEquals( "INF", text( p, R.id.tvP4Min ) );
		assertEquals( "INF", text( p, R.id.tvP4Sec ) );
	}

	@Test
	public void steppersWrapAndKeepInfRules()
	{
		Presets p = start();
		tap( p, R.id.bnP4MinUP );                // past INF wraps to 0
		assertEquals( "0 min", text( p, R.id.tvP4Min ) );
		tap( p, R.id.bnP4MinDN );                // below 0 wraps to INF
		assertEquals( "INF", text( p, R.id.tvP4Sec ) );
		tap( p, R.id.bnP4SecUP );                // a seconds press leaves INF
		assertEquals( "0 min", text( p, R.id.tvP4Min ) );
		assertEquals( "5 s", text( p, R.id.tvP4Sec ) );
		tap( p, R.id.bnP4MinDN, R.id.bnP4SecDN ); // leaving INF down drops minutes to 0
		assertEquals( "0 min", text( p, R.id.tvP4Min ) );
		assertEquals( "55 s", text( p, R.id.tvP4Sec ) );
		tap( p, R.id.bnP1SecDN );                // 0 wraps to 55
		assertEquals( "55 s", text( p, R.id.tvP1Sec ) );
		tap( p, R.id.bnP1SecUP );                // 55 wraps to 0
		assertEquals( "0 s", text( p, R.id.tvP1Sec ) );
		assertEquals( "3 min", text( p, R.id.tvP1Min ) );
	}

	@Test
	public void heldButtonRepeatsByTen()
	{
		Presets p = start();
		hold( p.findViewById( R.id.bnP1MinUP ) );  // 3 -> 10 -> 20, the click after release dropped
		assertEquals( "20 min", text( p, R.id.tvP1Min ) );
		// P2 starts at 5 min, so a single tap gives 6 min.
		tap( p, R.id.bnP2MinUP );                  // a tap after release steps by 1
		assertEquals( "6 min", text( p, R.id.tvP2Min ) );
	}

	@Test
	public void okStoresPresetsAndCancelDoesNot()
	{
		Presets p = start();
		// Cancel leaves PresetValues.P1 at its 180 s default and stores nothing.
		tap( p, R.id.bnP1MinUP, R.id.bnPCancel );
		assertTrue( p.isFinishing() );
		assertEquals( 180, PresetValues.P1 );
		assertFalse( prefs.contains( "P1" ) );
		// Both screens are destroyed, so neither leaves a task queued.
		main.destroy();
		controller.destroy();                    // the repeat loop stops with the editor
		shadowOf( Looper.getMainLooper() ).idle();
		assertEquals( Duration.ZERO, shadowOf( Looper.getMainLooper() ).getNextScheduledTaskTime() );

		p = start();
		// 5 min plus 5 s is 305 and 8 min minus 1 is 420; OK stores all four, the untouched P1 as
		// 180 and INF as 6000.
		tap( p, R.id.bnP2SecUP, R.id.bnP3MinDN, R.id.bnPOK );
		assertTrue( p.isFinishing() );
		assertEquals( 305, PresetValues.P2 );
		assertEquals( 180, prefs.getInt( "P1", -1 ) );
		assertEquals( 305, prefs.getInt( "P2", -1 ) );
		assertEquals( 420, prefs.getInt( "P3", -1 ) );
		assertEquals( 6000, prefs.getInt( "P4", -1 ) );
	}

	@Test
	public void unsavedEditsSurviveRecreation()
	{
		Presets p = start();
		// 3 min plus one minute and one 5 s step give 4 min 5 s, not yet saved.
		tap( p, R.id.bnP1MinUP, R.id.bnP1SecUP );
		controller.recreate();
		assertEquals( "4 min", text( controller.get(), R.id.tvP1Min ) );
		assertEquals( "5 s", text( controller.get(), R.id.tvP1Sec ) );
	}
}
