/*
 * An empty activity that only runs the base onCreate and sets no content view.
 */
package com.task.taskmanager;

import android.app.Activity;
import android.os.Bundle;

public class SavePowerActivity extends Activity
{
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
