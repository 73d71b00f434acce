/*
 * Opens PreferencesActivity the way a user would. It launches the main screen, picks menu item 3,
 * and builds the activity from the intent that started. The tests then tap rows by position and
 * check the summaries, the enabled state, the shortcut broadcast and the notification.
 */
package com.task.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest
{
	// Positions on the screen: 0 shortcut, 1 open, 2 list_appnum, 3 list_time, 4 notification.
	PreferencesActivity activity;

	@Before
	public void openFromTheMainMenu() throws Exception
	{
		Device.run("com.task.taskmanager");
		TaskManagerActivity main = Device.launch(new Intent());
		// Item 3 is the settings entry, which TaskManagerActivityTest also checks.
		shadowOf(main).clickMenuItem(3);
		activity = Robolectric.buildActivity(PreferencesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	void tap(int position)
	{
		// Idling lets the list lay out its children first; before layout, getChildAt gives null.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = activity.getListView();
		// The child index is used as the position, which holds only while the first row is on
		// screen, as it is for these five rows.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	@Test
	public void autoCheckEnablesCountAndIntervalWhoseSummariesFollowTheChoice()
	{
		ListPreference appnum = (ListPreference) activity.findPreference(KillService.KEY_APPNUM);
		ListPreference time = (ListPreference) activity.findPreference(KillService.KEY_TIME);
		// The defaults are 25 apps and 30 minutes, and both choices stay disabled until the open
		// switch at position 1 is checked.
		assertEquals("允许运行的最大程序数量:25个", appnum.getSummary().toString());
		assertEquals("自动检测时间设置为:30分钟", time.getSummary().toString());
		assertFalse(appnum.isEnabled() || time.isEnabled());
		tap(1);
		assertTrue(appnum.isEnabled() && time.isEnabled());
		// The values are set directly rather than picked in the dialog; the summaries must still
		// follow them.
		appnum.setValue("35");
		time.setValue("60");
		assertEquals("允许运行的最大程序数量:35个", appnum.getSummary().toString());
		assertEquals("自动检测时间设置为:60分钟", time.getSummary().toString());
		// A second tap unchecks the switch and disables both choices again.
		tap(1);
		assertFalse(appnum.isEnabled() || time.isEnabled());
	}

	@Test
	public void shortcutOpensTheMainScreen()
	{
		tap(0);
		// Index 0 works because nothing else was broadcast since setUp.
		Intent shortcut = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("省电任务杀手", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent open = (Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// Resolving the shortcut's intent shows that it lands on TaskManagerActivity.
		assertEquals(TaskManagerActivity.class.getName(), activity.getPackageManager().resolveActivity(open, 0).activityInfo.name);
	}

	@Test
	public void notificationSwitchPostsAndCancelsIt()
	{
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		tap(4);
		// The notification is looked up by id 1; it must be ongoing and open the main screen.
		Notification notification = shadowOf(manager).getNotification(1);
		assertEquals("省电任务杀手", shadowOf(notification).getContentTitle().toString());
		assertTrue(shadowOf(notification).isOngoing());
		assertEquals(TaskManagerActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		tap(4);
		// Size 0 means the second tap cancelled it and nothing else is still posted.
		assertEquals(0, shadowOf(manager).size());
	}
}
