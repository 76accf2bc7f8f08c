package f1;

import com.privetro.anyscreentimeout.R;

/**
 * Layout ids of the two screens.
 */
public final class LayoutIds
{
	public static final int main = R.layout.main;
	public static final int presets = R.layout.presets;
}
