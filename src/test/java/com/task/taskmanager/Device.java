/*
 * Every Robolectric test here builds its device state through these static helpers before it
 * launches the app. install registers packages, run replaces the running processes and free
 * memory, launch starts the app from the manifest's launcher intent, and rows reads the list back
 * as text. run must come before launch because it also sets FileManager.FILEPATH, which the app
 * reads and writes.
 */
package com.task.taskmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.task.taskmanager.util.FileManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the device's part under Robolectric: installed packages, their running processes, the free
 * memory, and the app's launch as the launcher makes it.
 */
class Device
{
	static Application context()
	{
		return RuntimeEnvironment.getApplication();
	}

	static ActivityManager activityManager()
	{
		return (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
	}

	static void install(String packageName, String label, boolean system)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		// FLAG_SYSTEM is what puts 电话 below the bar in the list tests; 0 makes a user app.
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		// The shadow package manager resolves labels by package, so a running process with no
		// installed package, such as com.example.ghost, has none.
		shadowOf(context().getPackageManager()).installPackage(info);
	}

	/**
	 * Runs one process a name, gives 512 MB of free memory, and points the app file at the app's
	 * data directory on this device.
	 */
	static void run(String... processNames)
	{
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		for (String name : processNames)
		{
			// Pids count up from 1000 in argument order, so "a", "b", "c" get 1000, 1001 and 1002;
			// no package list is given.
			processes.add(new ActivityManager.RunningAppProcessInfo(name, 1000 + processes.size(), null));
		}
		// The whole list is replaced, so a later run drops every process it does not name.
		shadowOf(activityManager()).setProcesses(processes);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		// 512 MiB is 536870912 bytes, which the memory line shows as 512MB.
		memoryInfo.availMem = 512L * 1024 * 1024;
		shadowOf(activityManager()).setMemoryInfo(memoryInfo);
		// FILEPATH is static, so it is reset on each run to stay inside the current test's data
		// directory.
		FileManager.FILEPATH = new File(context().getDataDir(), "Appsfile.txt").getPath();
	}

	/**
	 * Starts the activity that the launcher intent of the manifest names, with the given extras.
	 */
	static TaskManagerActivity launch(Intent extras) throws ClassNotFoundException
	{
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		// Extras such as FromService are merged into the launcher intent, so the app sees them as
		// the launcher would deliver them.
		intent.putExtras(extras);
		// The class comes from the intent's component, so the cast below also checks that the
		// launcher entry names TaskManagerActivity.
		Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return (TaskManagerActivity) Robolectric.buildActivity(main, intent).setup().get();
	}

	/**
	 * The list as the screen shows it, a line a row: the header (when shown), each app as
	 * "[x] name" or "[ ] name", and the bar as "== bar [x]".
	 */
	static List<String> rows(TaskManagerActivity activity)
	{
		ListView list = (ListView) activity.findViewById(R.id.killlist);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			// A null convertView builds each row afresh, so every row is read whether or not it is
			// on screen.
			View row = adapter.getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.proc_name);
			CheckBox box = (CheckBox) row.findViewById(R.id.proc_checkbox);
			// A row without a checkbox is taken as the header TextView, and it is listed only
			// while it is VISIBLE.
			if (box == null)
			{
				if (row.getVisibility() == View.VISIBLE)
				{
					rows.add("# " + ((TextView) row).getText());
				}
			}
			else
			{
				String mark = box.isChecked() ? "[x]" : "[ ]";
				// A checkbox without a name view marks the bar; any other row is an app.
				rows.add(name == null ? "== bar " + mark : mark + " " + name.getText());
			}
		}
		return rows;
	}
}
