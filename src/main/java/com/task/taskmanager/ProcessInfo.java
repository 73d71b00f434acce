/*
 * A plain holder: the constructor sets all four fields and the getters hand them back unchanged.
 */
package com.task.taskmanager;

import android.graphics.drawable.Drawable;

/**
 * One row of the running-app list: the app's label, package, icon and whether it is checked for
 * killing.
 */
public class ProcessInfo
{
	private String appName;

	private String packageName;

	private Drawable icon;

	private boolean ischecked;

	public ProcessInfo(String appName, String packageName, Drawable icon, boolean ischecked)
	{
		this.appName = appName;
		this.packageName = packageName;
		this.icon = icon;
		this.ischecked = ischecked;
	}

	public String getAppName()
	{
		return appName;
	}

	public String getPackageName()
	{
		return packageName;
	}

	public Drawable getIcon()
	{
		return icon;
	}

	public boolean isIschecked()
	{
		return ischecked;
	}

	/**
	 * The checked flag is the only field that changes after construction, so a row keeps its
	 * label, package and icon when its box flips.
	 */
	public void setIschecked(boolean ischecked)
	{
		this.ischecked = ischecked;
	}
}
