package f1;

import com.privetro.anyscreentimeout.R;

/**
 * Menu ids.
 */
public final class Menus
{
	public static final int main_menu = R.menu.main_menu;
}
