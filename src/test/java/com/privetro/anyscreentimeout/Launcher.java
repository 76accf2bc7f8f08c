/*
 * Starts the main screen from the package's launch intent under Robolectric's native graphics
 * mode, prints the id name and text of every text view depth-first, and writes a PNG of the whole
 * window. It asserts nothing, so it fails only when launching, drawing or writing the file throws.
 */
package com.privetro.anyscreentimeout;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher would, prints the texts of its views and saves a screenshot
 * to target/screenshot.png. Run with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher
{
	@Test
	public void launch() throws Exception
	{
		android.content.Context context = RuntimeEnvironment.getApplication();
		// The intent carries the launcher action and category from the manifest, while the
		// activity class is still named directly.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
		AnyScreenTimeoutActivity activity = Robolectric.buildActivity( AnyScreenTimeoutActivity.class, intent ).setup().get();
		View root = activity.getWindow().getDecorView();
		print( root );

		// The decor view is already laid out by setup(), so its size is the window size; target/
		// is resolved against the working directory and must already exist.
		Bitmap bitmap = Bitmap.createBitmap( root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888 );
		root.draw( new Canvas( bitmap ) );
		try( FileOutputStream out = new FileOutputStream( "target/screenshot.png" ) )
		{
			bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
		}
		System.out.println( "Screenshot: target/screenshot.png" );
	}

	private void print( View v )
	{
		// Views without an id are skipped, since getResourceEntryName needs a real resource id,
		// but their children are still visited below.
		if( v instanceof TextView && v.getId() != View.NO_ID )
		{
			System.out.println( v.getResources().getResourceEntryName( v.getId() ) + ": " + ((TextView) v).getText() );
		}
		if( v instanceof ViewGroup )
		{
			for( int i = 0; i < ((ViewGroup) v).getChildCount(); i++ )
			{
				print( ((ViewGroup) v).getChildAt( i ) );
			}
		}
	}
}
