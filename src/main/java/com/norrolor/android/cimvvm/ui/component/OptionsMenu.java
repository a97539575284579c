package com.norrolor.android.cimvvm.ui.component;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.ui.screen.InformationActivity;
import com.norrolor.android.cimvvm.ui.screen.SettingsActivity;
import com.norrolor.utils.MyLog;

/**
 * The app's options menu (information, settings) for screens that don't build their own.
 */
public class OptionsMenu {
	private static final String TAG = "OptionsMenu";

	private Activity m_activity = null;

	public OptionsMenu(Activity activity) {
		m_activity = activity;
	}

	/**
	 * @param aiHiddenItemIds ids of menu items this screen leaves out, or null
	 */
	public boolean onCreateOptionsMenu(Menu menu, int[] aiHiddenItemIds) {
		m_activity.getMenuInflater().inflate(R.menu.actionbar_main_tab_activity_menu, menu);
		if (aiHiddenItemIds != null) {
			for (int iId : aiHiddenItemIds) {
				MenuItem item = menu.findItem(iId);
				if (item != null)
					item.setVisible(false);
			}
		}
		return true;
	}

	/**
	 * True when the item was one of this menu's.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		Class<?> cls = null;
		switch (item.getItemId()) {
			case R.id.menu_info:
				cls = InformationActivity.class;
				break;
			case R.id.menu_settings:
				cls = SettingsActivity.class;
				break;
			default:
				return false;
		}
		if (MyLog.DEBUG) MyLog.d(TAG, "onOptionsItemSelected:" + cls.getSimpleName());
		m_activity.startActivity(new Intent(m_activity, cls));
		return true;
	}
}
