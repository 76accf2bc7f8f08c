// Stand-in for the ad service's banner view, not the real SDK: loadAd shows a plain
// placeholder instead of an ad, pause and resume grey it out and back, destroy clears it.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Extends TextView here, whereas the SDK's banner is a ViewGroup; tests read its text.
 */
public class AdView extends TextView
{
	public AdView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		setGravity( Gravity.CENTER );
	}

	public void loadAd( AdRequest request )
	{
		setBackgroundColor( Color.LTGRAY );
		setTextColor( Color.BLACK );
		setText( "Ad" );
	}

	public void pause()
	{
		setEnabled( false );
	}

	public void resume()
	{
		setEnabled( true );
	}

	public void destroy()
	{
		setText( "" );
		setBackground( null );
	}
}
