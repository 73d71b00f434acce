/*
 * Checks the app's background parts under Robolectric. These are KillService opening the list on
 * its own thread, the boot broadcast starting that service, and SavePowerActivity being reachable
 * from its manifest entry. Preferences are written first, and then the running processes are
 * swapped with Device.run while the service keeps running.
 */
package com.task.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest
{
	/**
	 * Polls the shadow application's queue of started activities every 20 ms until one shows up or
	 * the time is up. Polling is needed because the service starts the activity from its own
	 * thread.
	 */
	Intent startedWithin(long millis) throws InterruptedException
	{
		ShadowApplication app = shadowOf(Device.context());
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20))
		{
			Intent intent = app.getNextStartedActivity();
			if (intent != null)
			{
				return intent;
			}
		}
		return null;
	}

	@Test
	public void serviceOpensTheListOnlyWhenOnAndEnoughAppsRun() throws Exception
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Device.context());
		// The values are stored as strings, as ListPreference keeps them. Auto-open starts off, so
		// three running apps must not open anything yet.
		prefs.edit().putString(KillService.KEY_TIME, "0").putString(KillService.KEY_APPNUM, "3").putBoolean(KillService.KEY_STARTOPEN, false).commit();
		Device.run("a", "b", "c");
		Robolectric.buildService(KillService.class).create();
		try
		{
			assertNull(startedWithin(300));
			Device.run("a", "b");
			prefs.edit().putBoolean(KillService.KEY_STARTOPEN, true).commit();
			// With the switch on but only two apps running, below the threshold of 3, nothing
			// opens either.
			assertNull(startedWithin(300));
			Device.run("a", "b", "c");
			// Only the third case must open the list, so it gets a longer wait.
			Intent intent = startedWithin(5000);
			assertEquals(TaskManagerActivity.class.getName(), intent.getComponent().getClassName());
			assertTrue(intent.getBooleanExtra("FromService", false));
			// The mask lets other flags be set too; NEW_TASK is required to start an activity from
			// a service context.
			assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		finally
		{
			// Parks the service's thread for the rest of the run.
			prefs.edit().putString(KillService.KEY_TIME, "1000").commit();
			Thread.sleep(100);
		}
	}

	@Test
	public void bootCompletedStartsTheService()
	{
		Device.context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the broadcast to its receiver before the test looks for
		// a started service.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(KillService.class.getName(), shadowOf(Device.context()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void savePowerActivityOpensFromItsManifestEntry()
	{
		Intent intent = new Intent(Device.context(), SavePowerActivity.class);
		// A non-null resolve means the manifest declares the activity; setup then runs it through
		// create, start and resume.
		assertNotNull(Device.context().getPackageManager().resolveActivity(intent, 0));
		assertNotNull(Robolectric.buildActivity(SavePowerActivity.class, intent).setup().get());
	}
}
