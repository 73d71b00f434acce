/*
 * Runs a background loop that wakes every configured number of minutes and counts running app
 * processes. It opens TaskManagerActivity when that count reaches the configured limit and the
 * "open" setting is on. The settings come from the default SharedPreferences that
 * PreferencesActivity edits, with the interval and the limit stored as strings.
 */
package com.task.taskmanager;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.List;

public class KillService extends Service
{
	public static final String KEY_APPNUM = "list_appnum";

	public static final String KEY_TIME = "list_time";

	public static final String KEY_STARTOPEN = "open";

	ActivityManager aManager;

	SharedPreferences sharedPreferences;

	public void onCreate()
	{
		super.onCreate();
		aManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		Log.v("test", "service start");
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		new KillThread().start();
	}

	public List getProcessList()
	{
		return aManager.getRunningAppProcesses();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	class KillThread extends Thread
	{
		public void run()
		{
			while (true)
			{
				boolean isStart;
				int appnum;
				Log.v("test", "service thread start");
				// The interval is read again on each pass, so a changed value takes effect at the
				// next sleep. The default "30" becomes 30*60*1000 = 1,800,000 ms.
				int time = Integer.valueOf(sharedPreferences.getString(KEY_TIME, "30"));
				long timemilsecond = time * 60 * 1000;
				try
				{
					Thread.sleep(timemilsecond);
					// The flag and the limit are read after waking, so edits made during the sleep
					// count for this check. With the default of 25, a count of 25 or more
					// triggers.
					isStart = sharedPreferences.getBoolean(KillService.KEY_STARTOPEN, false);
					appnum = Integer.valueOf(sharedPreferences.getString(KillService.KEY_APPNUM, "25"));
					if (getProcessList() != null && getProcessList().size() >= appnum && isStart)
					{
						Intent intent = new Intent(KillService.this, TaskManagerActivity.class);
						intent.putExtra("FromService", true);
						// NEW_TASK is needed because the activity is started from a Service
						// context rather than from an activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}
				catch (Exception e)
				{
					// Anything thrown inside the try, such as a non-numeric limit or an
					// interrupted sleep, is printed and the loop goes on.
					e.printStackTrace();
				}
			}

		}
	}
}
