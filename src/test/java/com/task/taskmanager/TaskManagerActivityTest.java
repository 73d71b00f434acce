/*
 * Drives the main screen under Robolectric. Each test installs three packages, runs them with an
 * unknown process and the app's own process, saves music as an app to keep, and launches from the
 * launcher intent. The tests then tap rows, buttons and menus and check the rows, the last package
 * killed, the saved file and the intents started.
 */
package com.task.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.task.taskmanager.util.FileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerActivityTest
{
	// List positions: 0 the header, 1 notes, 2 music, 3 the bar, 4 phone.
	TaskManagerActivity activity;

	@Before
	public void setUp() throws Exception
	{
		Device.install("com.example.notes", "记事本", false);
		Device.install("com.example.music", "音乐播放器", false);
		Device.install("com.android.phone", "电话", true);
		// Neither com.example.ghost, which has no installed package, nor the app itself shows up
		// in the expected rows.
		Device.run("com.example.notes", "com.example.music", "com.android.phone", "com.example.ghost", "com.task.taskmanager");
		// Saved before launch, so music is shown unchecked from the start.
		FileManager.saveAppFile("com.example.music\n");
		activity = Device.launch(new Intent());
	}

	/**
	 * Maps an adapter position to a child view by subtracting the first visible position; a row
	 * scrolled out of view gives null.
	 */
	View row(int position)
	{
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.killlist);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	void tap(int position)
	{
		ListView list = (ListView) activity.findViewById(R.id.killlist);
		// Passes the view, position and id as a real tap would, so the list's item click listener
		// runs.
		list.performItemClick(row(position), position, list.getItemIdAtPosition(position));
	}

	String background()
	{
		// ShadowActivityManager keeps only the package of the latest killBackgroundProcesses call,
		// so with several kills this is the last one.
		return shadowOf(Device.activityManager()).getBackgroundPackage();
	}

	@Test
	public void listShowsUserAppsBarAndSystemAppsWithSavedOnesUnchecked()
	{
		// The user app 记事本 starts checked, the saved 音乐播放器 unchecked, the bar unchecked and the
		// system app 电话 checked.
		assertEquals(Arrays.asList("# 应用程序，建议杀掉", "[x] 记事本", "[ ] 音乐播放器", "== bar [ ]", "[x] 电话"), Device.rows(activity));
		assertEquals("可用内存:512MB", ((TextView) activity.findViewById(R.id.availMemory)).getText().toString());
	}

	@Test
	public void tapFlipsRowAndBarTogglesEverySystemApp()
	{
		// Tapping the header changes nothing. Row 1 maps to index 0 of getAllProcessInfos, because
		// the header takes position 0.
		tap(0);
		tap(1);
		assertFalse(((CheckBox) row(1).findViewById(R.id.proc_checkbox)).isChecked());
		assertFalse(activity.getAllProcessInfos().get(0).isIschecked());
		// The first bar tap checks every system app and the second unchecks them all, so 电话 ends
		// unchecked although it started checked.
		tap(3);
		tap(3);
		assertEquals(Arrays.asList("# 应用程序，建议杀掉", "[ ] 记事本", "[ ] 音乐播放器", "== bar [ ]", "[ ] 电话"), Device.rows(activity));
		assertFalse(((CheckBox) row(4).findViewById(R.id.proc_checkbox)).isChecked());
	}

	@Test
	public void killButtonRestartsCheckedAndSavesUncheckedForTheNextLaunch() throws Exception
	{
		tap(1);
		activity.findViewById(R.id.Button01).performClick();
		// Only 电话 is still checked, so it is the last package killed.
		assertEquals("com.android.phone", background());
		// The unchecked packages are saved in list order, and a new launch shows 记事本 unchecked.
		assertEquals(Arrays.asList("com.example.notes", "com.example.music"), FileManager.getAppFile());
		assertEquals("[ ] 记事本", Device.rows(Device.launch(new Intent())).get(1));
	}

	@Test
	public void iconTapKillsItsPackageAndRebuildsTheList()
	{
		// The running set changes before the tap, so the rebuilt list comes from the new set.
		Device.run("com.example.notes", "com.android.phone");
		// The icon on row 2 kills 音乐播放器 even though it is unchecked.
		row(2).findViewById(R.id.proc_pic).performClick();
		assertEquals("com.example.music", background());
		assertEquals(Arrays.asList("# 应用程序，建议杀掉", "[x] 记事本", "== bar [ ]", "[x] 电话"), Device.rows(activity));
	}

	@Test
	public void sleepButtonFlipsAirplaneModeAndKills() throws Exception
	{
		Button sleep = (Button) activity.findViewById(R.id.sleepbutton);
		assertEquals("睡眠模式关", sleep.getText().toString());
		sleep.performClick();
		// Airplane mode is written as 1 and its broadcast is sent; the checked apps are killed as
		// the kill button would kill them.
		assertEquals(1, Settings.System.getInt(activity.getContentResolver(), Settings.System.AIRPLANE_MODE_ON));
		assertEquals("android.intent.action.AIRPLANE_MODE", shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
		assertEquals("睡眠模式开", sleep.getText().toString());
		assertEquals("设置完成，你可以安心睡觉拉!", ShadowToast.getTextOfLatestToast());
		assertEquals("com.android.phone", background());
		// A fresh launch shows 睡眠模式开, so the mode's label is read back from stored state rather
		// than set only on this screen.
		assertEquals("睡眠模式开", ((Button) Device.launch(new Intent()).findViewById(R.id.sleepbutton)).getText().toString());
		sleep.performClick();
		assertEquals("睡眠模式关", sleep.getText().toString());
	}

	@Test
	public void rowMenuOpensDetailsOrUninstallOfThatRowsPackage()
	{
		row(0).performLongClick();
		// On the header, the first menu item starts nothing.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		row(1).performLongClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.example.notes", details.getDataString());
		row(4).performLongClick();
		// Item 1 asks to uninstall the row's package; a system app gets the same menu.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent delete = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.android.phone", delete.getDataString());
	}

	@Test
	public void optionsMenuRatesAndOpensSettings()
	{
		shadowOf(activity).clickMenuItem(1);
		// Item 1 opens the store page of the app's own package.
		assertEquals("market://details?id=com.task.taskmanager", shadowOf(activity).getNextStartedActivity().getDataString());
		shadowOf(activity).clickMenuItem(3);
		assertEquals(PreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void launchFromServiceHidesSleepAndKillCloses() throws Exception
	{
		// The FromService extra, as KillService sends it, hides the sleep button, shows a toast,
		// and makes the kill button close the screen.
		TaskManagerActivity dialog = Device.launch(new Intent().putExtra("FromService", true));
		assertEquals(View.GONE, dialog.findViewById(R.id.sleepbutton).getVisibility());
		assertEquals("运行的程序超过设定值，这很耗电，请点击杀除！", ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.Button01).performClick();
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void popupShowsQuickaction()
	{
		// The popup is shown anchored to the kill button; the shadow application keeps the latest
		// one.
		activity.showPopupWindow(activity, activity.findViewById(R.id.Button01));
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
	}
}
