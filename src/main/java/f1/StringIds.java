package f1;

import com.privetro.anyscreentimeout.R;

/**
 * String ids that the code reads.
 */
public final class StringIds
{
	public static final int app_name = R.string.app_name;
	public static final int strTime = R.string.strTime;
	public static final int strMin = R.string.strMin;
	public static final int strSec = R.string.strSec;
	public static final int strPSec = R.string.strPSec;
	public static final int strPMin = R.string.strPMin;
	public static final int strPMinSec = R.string.strPMinSec;
	public static final int strAbout = R.string.strAbout;
	public static final int strHints = R.string.strHints;
}
