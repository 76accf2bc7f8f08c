/*
 * Lets the user choose a screen-off timeout (minutes plus five-second steps, or infinite) and a
 * screen brightness, and writes both to the system settings. onCreate reads the current system
 * values and the four presets, attaches this activity as listener to every control, and starts a
 * 200 ms status loop. Taps go to handleButton through onClick, and held steppers go to it through
 * the loop's repeat logic. handleButton edits the shared minutes and seconds fields, refreshes the
 * labels and, for OK or a one-touch preset, calls applyTimeout once write permission is granted.
 * The loop also shows the date, free storage and battery data, and it refreshes the storage and
 * battery data every 151 ticks.
 */
package com.privetro.anyscreentimeout;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The main Screen Timeout Activity
 */
public class AnyScreenTimeoutActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener
{
	Resources res;
	
	/**
	 * Last battery level in percent and temperature in degrees, written by the receiver in
	 * getStatusData and read by the status loop; these initial values show until the first
	 * broadcast arrives.
	 */
	int batPercent = 10;
	float batTemp = 20.0f;

	TextView tvMin;
	TextView tvSec;
	TextView tvBright;
	
	Button bnP1;
	Button bnP2;
	Button bnP3;
	Button bnP4;
	Button bnPEdit;
	
	CheckBox cbOneTouch;
	CheckBox cbAutoB;
	Window w;
	WindowManager.LayoutParams lp;
	
	/**
	 * Seek bar progress is the brightness in percent; brightnessFactor converts it to and from the
	 * system's units.
	 */
	SeekBar sbB;
	int brightness;
	int cBRM;    // brightness mode: 0 manual, 1 automatic
	
	ContentResolver cr;
	SharedPreferences settings;

	AdView adView;
	
	float brightnessFactor;    // device brightness units per percent
	
	float curFreeMb;   // free MB on /data
	
	/**
	 * Constant false, so every stepper button also gets the touch listener that drives
	 * hold-to-repeat.
	 */
	final boolean DISABLED = false;	
	/**
	 * Whole seconds of the system timeout as read in onCreate; applyTimeout computes its own local
	 * total.
	 */
	int totSec;
	
	/**
	 * A minutes value of 100 marks the infinite timeout; the minute steppers wrap between 0 and
	 * 100, so it is reachable by stepping.
	 */
	final int infinityMinutes = 100;
	final int infinityTimeout = Integer.MAX_VALUE;
	
	int minutes = 0;   // timeout being set
	int seconds = 0;
	
	String INF = "INF";  // label for the infinite timeout
	
	
	/**
	 * Cached result of checkPermissionToWrite, refreshed before each button action and each
	 * seek-bar change.
	 */
	boolean permissionToWriteAccepted = false;
	private static final int REQUEST_EXTERNAL_WSET = 123;
	
	/**
	 * Set to 1 once the status loop is started, so this instance posts it only once.
	 */
	private int iniziato = 0;

	private Handler updateHandler = new Handler();
	/**
	 * Reposts itself every 200 ms until onDestroy removes it; besides the clock it drives the
	 * held-button repeat and the periodic storage and battery refresh.
	 */
	private Runnable statusUpdater = new Runnable() {
		
		@Override
		public void run() 
		{
			Calendar cal = Calendar.getInstance();
			
			String[] sMonths = new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
			String M = sMonths[ cal.get( Calendar.MONTH ) ];
			
			TextView tvTime = findViewById( R.id.tvTime );
			
			// Fewer decimals as the value grows: 42.5 gives "42.50MB", 512.3 gives "512.3MB", 2048
			// gives "2048MB".
			String sFmbf = "";
			if( curFreeMb < 100)
			{
				sFmbf = String.format( "%1$.2fMB", curFreeMb);
			}
			else if( curFreeMb < 1000)
			{
				sFmbf = String.format( "%1$.1fMB", curFreeMb);
			}
			else
			{
				sFmbf = String.format( "%1$.0fMB", curFreeMb);
			}
			
			// Arguments follow the strTime format: day, month abbreviation, year, hour, minute,
			// second, free space, battery percent and temperature.
			String sLabel = res.getString( R.string.strTime, 
											cal.get( Calendar.DAY_OF_MONTH),
											M,
											cal.get( Calendar.YEAR ),
											cal.get( Calendar.HOUR_OF_DAY),
											cal.get( Calendar.MINUTE),
											cal.get( Calendar.SECOND),
											sFmbf,
											batPercent, batTemp
											);

			tvTime.setText( sLabel );

			// Reposted before the hold logic runs, so handleButton's work does not delay the next
			// tick.
			updateHandler.postDelayed(statusUpdater, 200 );
			
			// While a stepper is held, nConti counts the ticks and the button repeats once it
			// passes nContiStart; the click after such a repeat is dropped. No held button resets it.
			if( touchedViewId > 0 )
			{
				// Post-increment trace: ticks one to three see 0, 1 and 2, none above 2; the
				// fourth sees 3 and repeats, so a held stepper starts repeating on the fourth tick
				// and then steps every 200 ms.
				if( nConti++ > nContiStart )
					handleButton( touchedViewId );
			}
			else
				nConti = 0;
			
			// Pre-increment past 150 means a refresh every 151 ticks, roughly every 30 seconds at
			// 200 ms a tick.
			if( ++updateCounter > UPDATE_COUNTER_TOT )
			{
				updateCounter = 0;
				getStatusData();
			}
		}
	};
	
	/**
	 * Registers a fresh receiver on each call; ACTION_BATTERY_CHANGED is a sticky broadcast, so
	 * the current battery state is delivered soon after registering, and the receiver unregisters
	 * itself on that first delivery. Free space on the data partition is computed synchronously.
	 */
	private void getStatusData()
	{
		
		 IntentFilter filter=new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

		    BroadcastReceiver receiver=new BroadcastReceiver() {
		      @Override
		      public void onReceive(Context context, Intent intent) {
		        context.unregisterReceiver(this);

		        int rawlevel=intent.getIntExtra("level", -1);
		        int scale=intent.getIntExtra("scale", -1);
		        // The temperature extra is in tenths of a degree, so 312 becomes 31.2; a missing
		        // extra gives -0.1.
		        batTemp=(float)(intent.getIntExtra("temperature", -1)/10.0);
		        
		        int level=-1;

		        // Scales the raw level to percent, e.g. 45 of a scale of 50 gives 90; a missing
		        // level or scale leaves -1, which is shown as 0%.
		        if (rawlevel>=0 && scale>0) {
		          level=(rawlevel*100)/scale;
		        }
		        if (level < 0)
		        {
		        	batPercent = 0;
		        }
		        else
		        {
		        	batPercent = level;
		        }
		      }
		    };

		    registerReceiver( receiver, filter);
		
		File path = Environment.getDataDirectory();   // /data
		StatFs stat = new StatFs(path.getPath());
		
		long blockSize = stat.getBlockSizeLong();
		long availableBlocks = stat.getAvailableBlocksLong();
		// Available bytes over 1048576 give megabytes, e.g. 2,000,000 blocks of 4096 bytes give
		// 7812.5.
		curFreeMb = (float)( ((availableBlocks * blockSize) / 1048576.0 ));
	}
	
	/**
	 * Searches PowerManager's declared fields by reflection for one named BRIGHTNESS_ON and reads
	 * its value; defValue comes back if the service is null, no such field exists, or access is
	 * refused.
	 */
	public int readBrightConstant( Context c, int defValue)
	{
		int result = defValue;
		PowerManager pManager = (PowerManager)c.getSystemService(Context.POWER_SERVICE);
		
		if( pManager != null )
		{
			Field fields[] = pManager.getClass().getDeclaredFields();
			
			for (int i = 0; i < fields.length; i++) 
			{
			    if( fields[i].getName().equals( "BRIGHTNESS_ON" ) )
			    {
			    	fields[i].setAccessible(true);
			    	try 
					{
						result = ( (Integer)fields[i].get( pManager ) ).intValue();
					} catch (IllegalAccessException e) 
					{
						result = defValue;
					}
			    	break;
			    }
			}
		}
		return result;
	}
	
	
	@Override
	public void onClick( View v )
	{
		// A plain tap releases before nConti passes nContiStart and steps once here; after a hold
		// that already fired repeats, the click raised on release is ignored.
		if( nConti <= nContiStart )
		{
			handleButton( v.getId() );
		}
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig)
	{
        super.onConfigurationChanged( newConfig );
    }
	
	
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
	    super.onCreate( savedInstanceState );
	    
	    // Portrait only, so rotation does not recreate the layout.
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	    setContentView(R.layout.main);
	    
	    // With the default of 255 the factor is 2.55, so 50% maps to 128 device units.
	    final int brMax = readBrightConstant( this, 255);
	    brightnessFactor = brMax / 100.0f;
	    
	    
	    // The support action bar may be absent depending on the theme, hence the null check.
	    if( getSupportActionBar() != null )
	    {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayUseLogoEnabled(true);
			getSupportActionBar().setIcon(R.drawable.icon);
		}
	    
	    w = getWindow();
	    lp = w.getAttributes();
	    res = getResources();
	    cr = getContentResolver();
		
		
		tvMin = findViewById( R.id.tvMin );
		tvSec  = findViewById( R.id.tvSec );
		tvBright = findViewById( R.id.tvScreenBrightness );
		sbB = findViewById( R.id.sbBrightness );
		cbAutoB = findViewById( R.id.cbAutoB );

		// Must follow the assignments of cr, tvBright, sbB and cbAutoB above, and of
		// brightnessFactor, all of which it uses.
		updateBrightnessUI();

		// Integer.MAX_VALUE stands for an infinite timeout
		if( Settings.System.getInt( cr, Settings.System.SCREEN_OFF_TIMEOUT, 60000 ) == Integer.MAX_VALUE)
		{
			minutes = infinityMinutes;
			seconds = 0;
			tvMin.setText( INF );
			tvSec.setText( INF );
		}
		else
		{
			// E.g. 90000 ms gives 90 s, split as 1 min 30 s; a system value that is not a multiple
			// of 5 s keeps its odd seconds, and the steppers then move from there in steps of 5.
			totSec = Settings.System.getInt( cr, Settings.System.SCREEN_OFF_TIMEOUT, 60000 )/1000;  // msec -> sec
			minutes = totSec/60;
			seconds = totSec - minutes*60;
			tvMin.setText( res.getString( R.string.strMin, minutes ) );
			tvSec.setText( res.getString( R.string.strSec, seconds ) );
		}

		
		cbOneTouch = findViewById( R.id.cbOneTouch );


		Button bnMUP = findViewById( R.id.bnMinUP );
		Button bnMDN = findViewById( R.id.bnMinDN );
		Button bnSUP = findViewById( R.id.bnSecUP );
		Button bnSDN = findViewById( R.id.bnSecDN );

		bnP1 = findViewById( R.id.bnP1 );
		bnP2 = findViewById( R.id.bnP2 );
		bnP3 = findViewById( R.id.bnP3 );
		bnP4 = findViewById( R.id.bnP4 );
		bnPEdit = findViewById( R.id.bnPEdit );
		updatePresetsUI();

		Button bnOK = findViewById( R.id.bnOK );
		Button bnCANCEL = findViewById( R.id.bnCancel );

		bnMUP.setOnClickListener( this );
		if( ! DISABLED )
		{
			// The touch listener only records which button is held; since onTouch returns false,
			// the click listener still fires.
			bnMUP.setOnTouchListener( this );
		}
		
		bnMDN.setOnClickListener( this );
		if( ! DISABLED )
		{
			bnMDN.setOnTouchListener( this );
		}
		
		bnSUP.setOnClickListener( this );
		if( ! DISABLED )
		{
			bnSUP.setOnTouchListener( this );
		}
		
		bnSDN.setOnClickListener( this );
		if( ! DISABLED )
		{
			bnSDN.setOnTouchListener( this );
		}
		
		bnP1.setOnClickListener( this );
		bnP2.setOnClickListener( this );
		bnP3.setOnClickListener( this );
		bnP4.setOnClickListener( this );
		bnPEdit.setOnClickListener( this );

		cbAutoB.setOnClickListener( this );
		sbB.setOnSeekBarChangeListener( this );

		bnOK.setOnClickListener( this );
		bnCANCEL.setOnClickListener( this );
		
		// Presets are stored as total seconds under the keys P1 to P4; the defaults are 180, 300,
		// 480 and 6000, the last being 100 minutes, which means infinite.
		settings = getSharedPreferences( "PRESETS", Context.MODE_PRIVATE );
		PresetValues.P1 = settings.getInt( "P1", 3*60 );
		PresetValues.P2 = settings.getInt( "P2", 5*60 );
		PresetValues.P3 = settings.getInt( "P3", 8*60 );
		PresetValues.P4 = settings.getInt( "P4", infinityMinutes*60 );
		
		// The one-touch choice defaults to on and is saved only by applyTimeout.
		cbOneTouch.setChecked( settings.getBoolean( "OneTouch", true ) );

		
	    if( iniziato == 0 )
	    {
	    	iniziato = 1;
		    // Removing before posting ensures a single copy of the loop is queued; getStatusData
		    // runs now so storage data exists before the first tick draws.
		    updateHandler.removeCallbacks( statusUpdater );
		    updateHandler.postDelayed( statusUpdater, 0);
		    getStatusData();
	    }
	    
        adView = this.findViewById( R.id.adView );
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd( adRequest );
    	
    	// An empty test-device list, applied after the first ad request has been made.
    	final List<String> testDeviceIds = new ArrayList<String>();
		MobileAds.setRequestConfiguration(
			new RequestConfiguration.Builder().setTestDeviceIds( testDeviceIds ).build() );
	    
	    // Primes permissionToWriteAccepted; asking for the permission waits until the user tries
	    // to change something.
	    checkPermissionToWrite();
	    
	}
	
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		// Inflate the menu; this adds items to the action bar if it is present.
	    super.onCreateOptionsMenu( menu );
	    getMenuInflater().inflate( R.menu.main_menu, menu );
	    return true;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	    // Stops the self-reposting loop, which would otherwise keep running against the finished
	    // activity.
	    updateHandler.removeCallbacks( statusUpdater );
	    adView.destroy();
	  }
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		int itemId = item.getItemId();
		if (itemId == R.id.menuHelp) {
			showHelp();
			return true;
		} else if (itemId == R.id.menuRateApp) {
			// Opens the store app by market URI and falls back to the web page when no activity
			// can handle it.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + getPackageName())));
			} catch (android.content.ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
			}
			return true;
		} else if (itemId == R.id.menuPlus) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.examplepub.anyscreentimeoutplus")));
			} catch (android.content.ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=com.examplepub.anyscreentimeoutplus")));
			}
			return true;
		} else if (itemId == R.id.menuOtherApps) {
			// No fallback here; if no store app is present the exception is only printed.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://search?q=pub:\"examplepub\"")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} else if (itemId == R.id.menuAbout) {
			showAbout();
			return true;
		} else {
			return false;
		}

	}
	
	@Override
	public void onPause()
	{
	    // Pauses the ad before the activity pauses; onResume resumes it.
	    adView.pause();
	    super.onPause();
	}

	@Override
	protected void onPostResume()
	{
		super.onPostResume();
		// Redraws the preset labels from the current static values each time the activity returns
		// to the front.
		updatePresetsUI();
	    
	}
	
	@Override
	public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
	{
		// The label never shows 0%, e.g. progress 0 reads "1%".
		progress += (progress<1 ? 1 : 0);
		tvBright.setText( String.format( "%d%%", progress ) );
		
		// Let's now set the new brightness value to the system:

		checkPermissionToWrite();
		if( permissionToWriteAccepted )
		{
			// Calculates the new brightness value from the seek bar position
			int new_brightness = (int)( sbB.getProgress() * brightnessFactor + 0.5f );

			// Apply the new value
			Settings.System.putInt( cr, Settings.System.SCREEN_BRIGHTNESS, new_brightness );

		}
		
	}
	
	
	
	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState )
	{
		super.onRestoreInstanceState( savedInstanceState );
		
		// Runs after onCreate, so an edit in progress replaces the timeout just read from the
		// system; minutes of 100 show as infinite.
		seconds = savedInstanceState.getInt( "timeout_s" );
		minutes = savedInstanceState.getInt( "timeout_m" );
		tvMin.setText( minutes == infinityMinutes ? INF : res.getString( R.string.strMin, minutes ) );
		tvSec.setText( minutes == infinityMinutes ? INF : res.getString( R.string.strSec, seconds ) );
		
	}
	
	@Override
	protected void onResume()
	{
	    super.onResume();
	    // Re-reads brightness and its mode, which may have been changed elsewhere while the
	    // activity was in the background.
	    updateBrightnessUI();
	    adView.resume();
    }
	
	@Override
	protected void onSaveInstanceState( Bundle outState )
	{
	     super.onSaveInstanceState(outState);

	     outState.putInt( "timeout_s", seconds );
	     outState.putInt( "timeout_m", minutes );
	}

	
	@Override
	public void onStartTrackingTouch (SeekBar seekBar)
	{}
	
	@Override
	public void onStopTrackingTouch (SeekBar seekBar)
	{
		// Asks at most once per drag, when the finger lifts.
		if( ! permissionToWriteAccepted )
			requestWritePermission();

	}
	
	/**
	 * Tick counter for the current hold and the tick count it must pass before repeats begin.
	 */
	int nConti = 0;
	final int nContiStart = 2;
	
	/**
	 * Status-loop ticks since the last storage and battery refresh.
	 */
	int updateCounter = 0;
	private static final int UPDATE_COUNTER_TOT = 150;
	
	@Override
	public boolean onTouch( View v, MotionEvent e )
	{
		int action = e.getAction();
		
		// Down, move and cancel all mark the view as held; only ACTION_UP clears it. Returning
		// false leaves click handling to the button.
		if( action != MotionEvent.ACTION_UP )
		{
			touchedViewId = v.getId();
		}
		else
		{
			touchedViewId = 0;
		}
		
		return false;
	}
	
	/**
	 * Id of the stepper being held, or 0 when none is; read by the status loop and by
	 * handleButton.
	 */
	int touchedViewId = 0;
	
	/**
	 * Applies one action for the given control id to the shared minutes and seconds fields,
	 * redraws both labels, and applies the timeout for OK or for a preset while one-touch is on.
	 * It is called both for taps and for held-button repeats.
	 */
	public void handleButton( int viewId )
	{	
		boolean displayOk = false;

    	// Refreshed first, because the OK, preset and brightness-mode branches all depend on it.
    	checkPermissionToWrite();

		// a held button steps by 10
		int increment = 1;
		// Any call made while a stepper is held, repeats included, steps by 10.
		if( touchedViewId > 0 )
		{
			increment = 10;
		}
    	
    	
    	if( viewId == R.id.bnMinUP )
    	{
    		if( increment == 10 )
    		{
    			// A held up-step snaps to the tens first: 23 becomes 20, then 30; 100 becomes 110
    			// and wraps to 0.
    			minutes -= ( minutes % 10 );
    		}
    		
    		minutes += increment;
	    	if( minutes > infinityMinutes )
	    	{
	    		minutes = 0;
	    	}
	    }
	    else
	    	if( viewId == R.id.bnMinDN )
	    	{
	    		// A held down-step rounds up first: 23 becomes 30, then 20; going below 0 wraps to
	    		// 100, the infinite value.
	    		if( increment == 10 )
	    		{
	    			if( (minutes % 10) > 0 )
	    			{
		    			minutes += (10 - (minutes % 10 ));
	    			}
	    		}

	    		minutes -= increment;
	    		
	    		if( minutes < 0 )
		    	{
		    		minutes = infinityMinutes;
		    	}
	    	}
	    	else
			    if( viewId == R.id.bnSecUP )
			    {
			    	// From infinite, seconds-up leaves 0:00, since the infinite state always has
			    	// seconds at 0; otherwise 55 + 5 wraps to 0 without carrying into minutes.
			    	if( minutes == infinityMinutes )
			    	{
			    		minutes = 0;
			    	}
			    	else
			    	{
			    		seconds += 5;
			    	}

			    	if( seconds > 55 )
			    	{
			    		seconds = 0;
			    	}
			    }
			    else
			       	if( viewId == R.id.bnSecDN )
			    	{
			    		// From infinite, seconds-down gives 0:55, since seconds were 0 and 0 − 5
			    		// wraps to 55.
			    		if( minutes == infinityMinutes )
			    		{
			    			minutes = 0;
			    		}
			    		seconds -= 5;
			    		if( seconds < 0 )
			    		{
			    			seconds = 55;
			    		}
			    	}
			    	else
			    		if( viewId == R.id.bnP1 )
			    		{
			    			// Splits a preset of total seconds, e.g. 330 gives 5 min 30 s and 6000
			    			// gives 100 min, which is infinite.
			    			minutes = PresetValues.P1/60;
			    			seconds = PresetValues.P1%60;
			    			displayOk = true;
			    		}
			    		else
			    	    	if( viewId == R.id.bnP2 )
			    	    	{
			    	    		minutes = PresetValues.P2/60;
			    	    		seconds = PresetValues.P2%60;
			    	    		displayOk = true;
			    	    	}
			    	    	else
			    	    		if( viewId == R.id.bnP3 )
			    	    		{
			    	    			minutes = PresetValues.P3/60;
			    	    			seconds = PresetValues.P3%60;
			    	    			displayOk = true;
			    	    		}
			    	    		else
			    	    			if( viewId == R.id.bnP4 )
			    	    			{
			    	    				minutes = PresetValues.P4/60;
			    	    				seconds = PresetValues.P4%60;
			    	    				displayOk = true;
			    	    			}
			    	    			else
			    	    				if( viewId == R.id.cbAutoB )
		    	    					{
			    	    					// Toggles the mode between manual (0) and automatic
			    	    					// (1), and writes it; returning to manual also
			    	    					// rewrites the brightness from the seek bar so the
			    	    					// screen matches the shown percent.
			    	    					if( permissionToWriteAccepted )
			    	    					{
			    	    						cBRM = (cBRM == 0 ? 1 : 0);
			    	    						Settings.System.putInt( cr, Settings.System.SCREEN_BRIGHTNESS_MODE, cBRM ); 
			    	    						sbB.setEnabled( (cBRM == 0 ? true : false) );
			    	    						tvBright.setEnabled( (cBRM == 0 ? true : false) );
			    	    						
			    	    						if( cBRM == 0 )
			    	    						{
			    	    							Settings.System.putInt( cr, Settings.System.SCREEN_BRIGHTNESS, (int)( sbB.getProgress() * brightnessFactor + 0.5f ) );
			    	    						}
			    	    					}
			    	    					else
			    	    					{
			    	    						requestWritePermission();
			    	    					}

		    	    					}
			    							else
			    								if( viewId == R.id.bnOK )
			    								{
			    										if( permissionToWriteAccepted )
			    										{  
			    											applyTimeout();
			    										}
			    										else
			    										{
			    											requestWritePermission();
			    										}

			    								}
			    								else
			    									if( viewId == R.id.bnCancel )
			    									{
			    									    finish();
			    									}
			    									else
							    					if( viewId == R.id.bnPEdit )
							    					{
							    						// Opens the preset editor through an implicit intent
							    						// with this custom action.
							    						startActivity( new Intent( "android.intent.action.PRESETS" ) );
							    					}
			    									
	    	    // Runs after every action; the infinite state forces seconds to 0, so applyTimeout
	    	    // and the preset labels never see INF with leftover seconds.
	    	    if( minutes == infinityMinutes )
	    	    { 
	    	    	tvMin.setText( INF );
	    	    	tvSec.setText( INF );
	    	    	seconds = 0;
	    	    }
	    	    else
			    {
	    	    	tvMin.setText( res.getString( R.string.strMin, minutes ) );
	    	    	tvSec.setText( res.getString( R.string.strSec, seconds ) );
			    }

	    	    // a preset is applied right away when one-touch is on
	    	    if( displayOk )
	    	    {
	    	    	if( cbOneTouch.isChecked() )
	    	    	{
		    	    		if( permissionToWriteAccepted )
		    	    		{
		    	    			applyTimeout();
		    	    		}
		    	    		else
		    	    		{
		    	    			requestWritePermission();
		    	    		}
	    	    	}
	    	    }
    	
	}
	
	
	/**
	 * On Android 6.0 and later the grant is made on the system's modify-settings screen for this
	 * package; below that a standard permission request is made. The new state is picked up by the
	 * next call to checkPermissionToWrite.
	 */
	void requestWritePermission()
	{
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
		{
			// Should we show an explanation?
			if( ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.WRITE_SETTINGS ) )
			{
				new AlertDialog.Builder( this )
					.setTitle( res.getString( R.string.app_name ) )
					.setMessage( "Please allow this app to modify the system settings. It is useless otherwise." )
					.setPositiveButton("OK", new DialogInterface.OnClickListener()  {
	           			public void onClick(DialogInterface dialog, int which) {
	           				// do nothing
	           			}
	           		})
	           		.show();

			}
			else
			{
				// No explanation needed, open the system screen to grant it
				Toast.makeText( AnyScreenTimeoutActivity.this, "This app needs permission to modify the system settings. Please grant it.",
								Toast.LENGTH_LONG).show();

				Intent intent = new Intent( android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse( "package:" + getPackageName() ));
				startActivityForResult( intent, REQUEST_EXTERNAL_WSET );
			}

		}
		else
		{
			ActivityCompat.requestPermissions( this, new String[] { Manifest.permission.WRITE_SETTINGS }, REQUEST_EXTERNAL_WSET );
		}

	}

	
	void checkPermissionToWrite()
	{
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
		{
			// Settings.System.canWrite reports whether this app may currently modify system
			// settings.
			permissionToWriteAccepted = Settings.System.canWrite( this );
		}
		else
		{
			// Before Android 6.0 the manifest permission is granted at install, so it is assumed.
			permissionToWriteAccepted = true;
		}
		
	}
	
	
	public void showAbout()
	{
	    String msg;
	    String vn;
		try 
		{
			// The version name comes from this package's own package info.
			vn = this.getPackageManager().getPackageInfo( this.getPackageName(), 0 ).versionName;
			msg = "Version "+vn+"\n\n"+ res.getString( R.string.strAbout );
		} catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();			
			msg = "Cannot load Version!";
			
		}

		new AlertDialog.Builder( this )
			.setTitle( res.getString( R.string.app_name ) )
			.setMessage( msg )
			.setPositiveButton("OK", new DialogInterface.OnClickListener()  {
            	public void onClick(DialogInterface dialog, int which) 
            	{
            		// do nothing
            	}
            })
            .show();
	}

		
	public void showHelp()
	{
		new AlertDialog.Builder( this )
				.setTitle( "Help" )
				.setMessage( res.getString( R.string.strHints ) )
				.setPositiveButton("OK", new DialogInterface.OnClickListener()  
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						// do nothing
					}
				})
				.show();
	}

	
	
	/**
	 * Converts the system brightness to a percent for the label and seek bar, e.g. 102 / 2.55 +
	 * 0.5 = 40.5, truncated to 40, with 1 as the minimum. The seek bar and label are disabled
	 * while automatic brightness is on.
	 */
	public void updateBrightnessUI()
	{
	    brightness = Settings.System.getInt( cr, Settings.System.SCREEN_BRIGHTNESS, 40 );
	    brightness = (int)( brightness / brightnessFactor + 0.5f);
	    brightness = brightness < 1 ? 1 : brightness;
	    tvBright.setText( String.format( "%d%%", brightness ) );
		sbB.setProgress( brightness );
		
	    // Mode defaults to manual if the setting cannot be read; any nonzero value checks the box.
	    cBRM = Settings.System.getInt( cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL );
	    cbAutoB.setChecked( (cBRM > 0 ? true : false) );
	    	
		sbB.setEnabled( (cBRM == 0 ? true : false) );
		tvBright.setEnabled( (cBRM == 0 ? true : false) );

	    	
	}
	
	/**
	 * Labels each preset button from its total seconds: 6000 shows INF, 45 only seconds, 300 only
	 * minutes, 330 both. The locals shadow the fields, so the timeout being edited is untouched.
	 */
	public void updatePresetsUI()
	{
		int minutes;
		int seconds;

		minutes = PresetValues.P1/60;
		seconds = PresetValues.P1%60;
		
		if( minutes == infinityMinutes )
		{
			bnP1.setText( INF );
		}
		else
    		if( minutes == 0 )
    		{
    			bnP1.setText( res.getString( R.string.strPSec, seconds ) );
    		}
    		else
    			if( seconds == 0 )
    			{
    				bnP1.setText( res.getString( R.string.strPMin, minutes ) );
    			}
    			else
    			{
    				bnP1.setText( res.getString( R.string.strPMinSec, minutes, seconds ) );
    			}

		
		minutes = PresetValues.P2/60;
		seconds = PresetValues.P2%60;
		if( minutes == infinityMinutes )
		{
			bnP2.setText( INF );
		}
		else
    		if( minutes == 0 )
    		{
    			bnP2.setText( res.getString( R.string.strPSec, seconds ) );
    		}
    		else
    			if( seconds == 0 )
    			{
    				bnP2.setText( res.getString( R.string.strPMin, minutes ) );
    			}
    			else
    			{
    				bnP2.setText( res.getString( R.string.strPMinSec, minutes, seconds ) );
    			}

		
		minutes = PresetValues.P3/60;
		seconds = PresetValues.P3%60;
		if( minutes == infinityMinutes )
		{
			bnP3.setText( INF );
		}
		else
    		if( minutes == 0 )
    		{
    			bnP3.setText( res.getString( R.string.strPSec, seconds ) );
    		}
    		else
    			if( seconds == 0 )
    			{
    				bnP3.setText( res.getString( R.string.strPMin, minutes ) );
    			}
    			else
    			{
    				bnP3.setText( res.getString( R.string.strPMinSec, minutes, seconds ) );
    			}
		
		minutes = PresetValues.P4/60;
		seconds = PresetValues.P4%60;
		if( minutes == infinityMinutes )
		{
			bnP4.setText( INF );
		}
		else
    		if( minutes == 0 )
    		{
    			bnP4.setText( res.getString( R.string.strPSec, seconds ) );
    		}
    		else
    			if( seconds == 0 )
    			{
    				bnP4.setText( res.getString( R.string.strPMin, minutes ) );
    			}
    			else
    			{
    				bnP4.setText( res.getString( R.string.strPMinSec, minutes, seconds ) );
    			}

		
	}
	
	// writes the chosen timeout to the system settings, saves the one-touch choice and closes
	public void applyTimeout()
	{
    	// Integer.MAX_VALUE is the same value onCreate treats as infinite.
    	if( minutes == infinityMinutes )
    	{ 
    		Settings.System.putInt( cr, Settings.System.SCREEN_OFF_TIMEOUT, Integer.MAX_VALUE );
    	}
    	else
    	{
    		// E.g. 1 min 30 s gives 90 s, stored as 90000 ms.
    		int totSec = minutes*60 + seconds;
    		System.out.println(">--->> SETTING to -0-: " + totSec);
    		Settings.System.putInt( cr, Settings.System.SCREEN_OFF_TIMEOUT, totSec*1000 );
    		System.out.println(">--->> SETTING to: -1-" + totSec);
    		// Reads the stored value back, in seconds, for the console trace.
    		int newTO = Settings.System.getInt( cr, Settings.System.SCREEN_OFF_TIMEOUT, 60000 )/1000;
    		System.out.println(">--->> SETTING curr: " + newTO);
    	}

		// The one-touch choice is saved only here, when a timeout is applied.
		settings = getSharedPreferences( "PRESETS", Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean( "OneTouch", (cbOneTouch.isChecked()) );
		editor.apply();
		
		finish();
	}

}
