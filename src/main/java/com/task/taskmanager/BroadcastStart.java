/*
 * Starts KillService on any broadcast it receives, without checking the intent's action. The two
 * fields are never read here.
 */
package com.task.taskmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BroadcastStart extends BroadcastReceiver
{
	String incoming_number = "";
	String TAG = "test";

	@Override
	public void onReceive(Context context, Intent intent)
	{
			Intent intent1 = new Intent();
			intent1.setClass(context, KillService.class);
			context.startService(intent1);	

	}

}
