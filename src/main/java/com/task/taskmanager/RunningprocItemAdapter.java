/*
 * Supplies list rows for TaskManagerActivity and reads all of its data straight from that
 * activity, so the context passed in must be one. The list is the activity's full process list
 * plus one extra row, a pre-inflated separator bar placed right after the user-process entries.
 * Each process row shows an icon, a name and a check state. Tapping the icon kills that package,
 * reloads the activity's process data and redraws the list.
 */
package com.task.taskmanager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class RunningprocItemAdapter extends BaseAdapter
{
	Context mContext;

	View systemProBar;

	List<HashMap<String, Object>> infoList;

	PackageManager packageManager;

	static class ViewHolder
	{
		ImageView proc_Icon;

		TextView proc_name;

		TextView proc_id;

		CheckBox proc_check;
	}

	public RunningprocItemAdapter(Context con)
	{
		mContext = con;
		// Inflated once and returned every time the separator row is shown.
		systemProBar = LayoutInflater.from(con).inflate(R.layout.systemprobar, null);
	}

	public int getCount()
	{
		// One more than the process count, for the separator: 4 processes give 5 rows.
		return ((TaskManagerActivity) mContext).getAllProcessInfos().size() + 1;

	}

	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = null;
		ViewHolder holder = null;

		// The separator bar sits after the user processes; later rows shift back by one
		int infoIndex = position;
		// With 3 user processes, position 3 returns the bar and position 4 reads entry 3 of the
		// full list.
		if (position == ((TaskManagerActivity) mContext).getProcessInfos().size())
		{
			rowView = systemProBar;
			return rowView;
		}
		else if (position > ((TaskManagerActivity) mContext).getProcessInfos().size())
		{
			infoIndex = position - 1;
		}

		// The bar carries no ViewHolder tag, so a recycled bar is never reused as a process row
		// and a fresh row is inflated instead.
		if (convertView != null && !convertView.equals(systemProBar))
		{
			rowView = convertView;
			holder = (ViewHolder) rowView.getTag();
			
		}
		else
		{
			rowView = LayoutInflater.from(mContext).inflate(R.layout.proc_list_item, null);
			holder = new ViewHolder();
			holder.proc_Icon = (ImageView) rowView.findViewById(R.id.proc_pic);
			holder.proc_name = (TextView) rowView.findViewById(R.id.proc_name);
			holder.proc_id = (TextView) rowView.findViewById(R.id.proc_id);
			holder.proc_check = (CheckBox) rowView.findViewById(R.id.proc_checkbox);
			rowView.setTag(holder);
		}

		String proc_title = ((TaskManagerActivity) mContext).getAllProcessInfos().get(infoIndex).getAppName();
		Drawable drawable = ((TaskManagerActivity) mContext).getAllProcessInfos().get(infoIndex).getIcon();

		holder.proc_Icon.setImageDrawable(drawable);
		holder.proc_name.setText(proc_title);
		// The package name is stored on the icon's tag, so the click listener reads it from the
		// clicked view and not from a captured position.
		holder.proc_Icon.setTag(((TaskManagerActivity) mContext).getAllProcessInfos().get(infoIndex).getPackageName());
		boolean ischecked = ((TaskManagerActivity) mContext).getAllProcessInfos().get(infoIndex).isIschecked();
		holder.proc_check.setChecked(ischecked);
		// Unchecked entries are drawn in green and checked ones in white.
		if (!ischecked)
		{
			holder.proc_name.setTextColor(Color.rgb(0xa4, 0xc6, 0x39));
		}
		else
		{
			holder.proc_name.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		}

		holder.proc_Icon.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The order matters: kill the package, then reload the activity's lists, then
				// redraw, so the row counts match the new data.
				TaskManagerActivity.killProcess((String) v.getTag());
				((TaskManagerActivity) mContext).getRunningProcess();
				notifyDataSetChanged();
			}
		});

		return rowView;
	}
}
