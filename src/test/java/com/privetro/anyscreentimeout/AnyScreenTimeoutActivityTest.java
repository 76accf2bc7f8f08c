package com.privetro.anyscreentimeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnyScreenTimeoutActivityTest
{
	ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	AnyScreenTimeoutActivity start()
	{
		return Robolectric.buildActivity( AnyScreenTimeoutActivity.class ).setup().get();
	}

	String text( AnyScreenTimeoutActivity a, int id )
	{
		return ((TextView) a.findViewById( id )).getText().toString();
	}

	@Test
	public void startShowsTimeoutAndActionBarMenu()
	{
		Settings.System.putInt( cr, Settings.System.SCREEN_OFF_TIMEOUT, 150000 );
		AnyScreenTimeoutActivity a = start();
		assertEquals( "2 min", text( a, R.id.tvMin ) );
		assertEquals( "30 s", text( a, R.id.tvSec ) );

		shadowOf( Looper.getMainLooper() ).idle();
		Toolbar bar = a.findViewById( androidx.appcompat.R.id.action_bar );
		Menu menu = bar.getMenu();
		assertEquals( 5, menu.size() );
		assertNotNull( menu.findItem( R.id.menuAbout ) );
	}

	@Test
	public void presetEditIntentStartsPresets()
	{
		AnyScreenTimeoutActivity a = start();
		a.findViewById( R.id.bnPEdit ).performClick();
		Intent started = shadowOf( RuntimeEnvironment.getApplication() ).getNextStartedActivity();
		assertEquals( Presets.class.getName(),
			a.getPackageManager().resolveActivity( started, 0 ).activityInfo.name );
		Presets p = Robolectric.buildActivity( Presets.class, started ).setup().get();
		assertEquals( "3 min", ((TextView) p.findViewById( R.id.tvP1Min )).getText().toString() );
	}
}
