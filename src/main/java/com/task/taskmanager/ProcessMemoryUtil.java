/*
 * Each call asks the ActivityManager it was given for a fresh MemoryInfo and turns the free bytes
 * into whole megabytes.
 */
package com.task.taskmanager;

import android.app.ActivityManager;

/**
 * Reads the device's free memory for the line above the list.
 */
public class ProcessMemoryUtil
{
	ActivityManager activityManager;

	public ProcessMemoryUtil(ActivityManager activityManager)
	{
		this.activityManager = activityManager;
	}

	public String getAvailableMemory()
	{
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		// availMem is a long and integer division truncates, so 536870912 bytes gives 512MB and
		// 1.9 MiB gives 1MB.
		return "可用内存:" + memoryInfo.availMem / 1024 / 1024 + "MB";
	}
}
