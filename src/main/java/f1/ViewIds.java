package f1;

import com.privetro.anyscreentimeout.R;

/**
 * View and menu item ids of the layouts and the menu.
 */
public final class ViewIds
{
	public static final int adView = R.id.adView;
	public static final int bnCancel = R.id.bnCancel;
	public static final int bnMinDN = R.id.bnMinDN;
	public static final int bnMinUP = R.id.bnMinUP;
	public static final int bnOK = R.id.bnOK;
	public static final int bnP1 = R.id.bnP1;
	public static final int bnP1MinDN = R.id.bnP1MinDN;
	public static final int bnP1MinUP = R.id.bnP1MinUP;
	public static final int bnP1SecDN = R.id.bnP1SecDN;
	public static final int bnP1SecUP = R.id.bnP1SecUP;
	public static final int bnP2 = R.id.bnP2;
	public static final int bnP2MinDN = R.id.bnP2MinDN;
	public static final int bnP2MinUP = R.id.bnP2MinUP;
	public static final int bnP2SecDN = R.id.bnP2SecDN;
	public static final int bnP2SecUP = R.id.bnP2SecUP;
	public static final int bnP3 = R.id.bnP3;
	public static final int bnP3MinDN = R.id.bnP3MinDN;
	public static final int bnP3MinUP = R.id.bnP3MinUP;
	public static final int bnP3SecDN = R.id.bnP3SecDN;
	public static final int bnP3SecUP = R.id.bnP3SecUP;
	public static final int bnP4 = R.id.bnP4;
	public static final int bnP4MinDN = R.id.bnP4MinDN;
	public static final int bnP4MinUP = R.id.bnP4MinUP;
	public static final int bnP4SecDN = R.id.bnP4SecDN;
	public static final int bnP4SecUP = R.id.bnP4SecUP;
	public static final int bnPCancel = R.id.bnPCancel;
	public static final int bnPEdit = R.id.bnPEdit;
	public static final int bnPOK = R.id.bnPOK;
	public static final int bnSecDN = R.id.bnSecDN;
	public static final int bnSecUP = R.id.bnSecUP;
	public static final int cbAutoB = R.id.cbAutoB;
	public static final int cbOneTouch = R.id.cbOneTouch;
	public static final int menuAbout = R.id.menuAbout;
	public static final int menuHelp = R.id.menuHelp;
	public static final int menuOtherApps = R.id.menuOtherApps;
	public static final int menuPlus = R.id.menuPlus;
	public static final int menuRateApp = R.id.menuRateApp;
	public static final int sbBrightness = R.id.sbBrightness;
	public static final int tvMin = R.id.tvMin;
	public static final int tvP1Min = R.id.tvP1Min;
	public static final int tvP1Sec = R.id.tvP1Sec;
	public static final int tvP2Min = R.id.tvP2Min;
	public static final int tvP2Sec = R.id.tvP2Sec;
	public static final int tvP3Min = R.id.tvP3Min;
	public static final int tvP3Sec = R.id.tvP3Sec;
	public static final int tvP4Min = R.id.tvP4Min;
	public static final int tvP4Sec = R.id.tvP4Sec;
	public static final int tvScreenBrightness = R.id.tvScreenBrightness;
	public static final int tvSec = R.id.tvSec;
	public static final int tvTime = R.id.tvTime;
}
