/*
 * Settings screen loaded from R.xml.preferences, whose keys it shares with KillService through the
 * default SharedPreferences. It keeps the interval and process-limit lists enabled only while the
 * "open" checkbox is checked, and it rewrites their summaries whenever those keys change. It also
 * handles three extra clicks: one adds a launcher shortcut, and the others post or cancel an
 * ongoing notification. onCreate looks up every preference before it registers the change
 * listener, because the listener reads those fields.
 */
package com.task.taskmanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

public class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	// Notification
	private static final int HELLO_ID = 1;

	private Preference preferenceNotification;

	private Preference preferenceOpen;

	private Preference preferenceShortcut;

	private Preference preferenceWidget;

	SharedPreferences prefs;

	private Preference preferenceAppnum;

	private Preference preferenceTime;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		addPreferencesFromResource(R.xml.preferences);

		preferenceShortcut = findPreference("shortcut");

		preferenceOpen = findPreference(KillService.KEY_STARTOPEN);

		preferenceAppnum = findPreference(KillService.KEY_APPNUM);

		preferenceTime = findPreference(KillService.KEY_TIME);

		preferenceNotification = findPreference("notification");

		// The enabled state starts out matching the saved checkbox value, and
		// onPreferenceTreeClick keeps it in step afterwards.
		preferenceAppnum.setEnabled(((CheckBoxPreference) preferenceOpen).isChecked());
		// getEntry is the displayed label of the selected value, or null when nothing has been
		// chosen yet. The fallback labels match KillService's defaults of 25 processes and 30
		// minutes.
		String appnumstr = (((ListPreference) preferenceAppnum).getEntry() == null) ? "25" : (String) ((ListPreference) preferenceAppnum).getEntry();
		String timestr = (((ListPreference) preferenceTime).getEntry() == null) ? "30" : (String) ((ListPreference) preferenceTime).getEntry();

		preferenceAppnum.setSummary("允许运行的最大程序数量:" + appnumstr + "个");
		preferenceTime.setSummary("自动检测时间设置为:" + timestr + "分钟");
		preferenceTime.setEnabled(((CheckBoxPreference) preferenceOpen).isChecked());

		// Registered after the fields are set, since onSharedPreferenceChanged casts and reads
		// preferenceTime and preferenceAppnum.
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{
		if (preference == preferenceShortcut)
		{
			addShortcut();
		}

		else if (preference == preferenceOpen)
		{
			// Both list settings follow the checkbox, so the interval and the limit can be edited
			// only while the automatic check is on.
			preferenceAppnum.setEnabled(((CheckBoxPreference) preferenceOpen).isChecked());
			preferenceTime.setEnabled(((CheckBoxPreference) preferenceOpen).isChecked());

		}
		else if (preference == preferenceNotification)
		{
			// The notification is posted or cancelled to match the checkbox state that this
			// handler reads.
			CheckBoxPreference checkboxnotification = (CheckBoxPreference) preference;
			if (checkboxnotification.isChecked())
			{
				setNotification();
			}
			else
			{
				removeNotification();
			}
		}
		// Every click is still passed to the base class after the cases above are handled.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Only the interval and limit keys refresh a summary, and changes to any other key are
		// ignored here.
		if (KillService.KEY_TIME.equals(key))
		{
			String timestr = (((ListPreference) preferenceTime).getEntry() == null) ? "30" : (String) ((ListPreference) preferenceTime).getEntry();

			preferenceTime.setSummary("自动检测时间设置为:" + timestr + "分钟");
		}
		else if (KillService.KEY_APPNUM.equals(key))
		{
			String appnumstr = (((ListPreference) preferenceAppnum).getEntry() == null) ? "25" : (String) ((ListPreference) preferenceAppnum).getEntry();
			preferenceAppnum.setSummary("允许运行的最大程序数量:" + appnumstr + "个");
		}
	}

	/**
	 * Posts an ongoing notification under the fixed id 1. Posting again replaces it, and
	 * removeNotification cancels that same id. Tapping it opens TaskManagerActivity.
	 */
	private void setNotification()
	{
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		int icon = R.drawable.icon;
		// Built with the app icon, no ticker text and a timestamp of 0.
		Notification notification = new Notification(icon, null, 0L);
		CharSequence contentTitle = "省电任务杀手";
		CharSequence contentText = "点击进行查杀任务！";
		Intent notificationIntent = new Intent(this, TaskManagerActivity.class);
		// FLAG_ONGOING_EVENT keeps the notification from being removed by the user's clear-all
		// action.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
		mNotificationManager.notify(HELLO_ID, notification);

	}

	private void removeNotification()
	{
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(HELLO_ID);
	}

	private void addShortcut()
	{
		// Sends the launcher's install-shortcut broadcast. The "duplicate" extra set to false asks
		// for no second copy, and the shortcut starts TaskManagerActivity through ACTION_MAIN with
		// an explicit component.
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		shortcut.putExtra("duplicate", false);
		ComponentName comp = new ComponentName(this.getPackageName(), TaskManagerActivity.class.getName());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		sendBroadcast(shortcut);
	}
}
