/*
 * A JUnit test used as a runner: it asserts nothing and only prints, so it passes whenever
 * install, run and launch succeed.
 */
package com.task.taskmanager;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: puts a few running apps on the simulated device, launches the app the way the
 * launcher does, and prints the rows shown and the memory line. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		Device.install("com.example.notes", "记事本", false);
		Device.install("com.example.music", "音乐播放器", false);
		Device.install("com.android.phone", "电话", true);
		// The app's own process runs too; the printed rows show whether it is listed.
		Device.run("com.example.notes", "com.example.music", "com.android.phone", "com.task.taskmanager");
		TaskManagerActivity activity = Device.launch(new Intent());
		for (String row : Device.rows(activity))
		{
			System.out.println(row);
		}
		// Device.run set 512 MB of free memory, so this line reads 可用内存:512MB.
		System.out.println(((TextView) activity.findViewById(R.id.availMemory)).getText());
	}
}
