package f1;

import com.privetro.anyscreentimeout.R;

/**
 * Drawable ids of the app's icons.
 */
public final class Icons
{
	public static final int icon = R.drawable.icon;
}
