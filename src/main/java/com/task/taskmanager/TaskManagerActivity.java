/*
 * Lists the device's running app processes, lets the user tick which to stop, and stops the ticked
 * ones by package name. Each refresh rebuilds the user and system lists. It then concatenates them
 * into allProcessInfos in that order, so list positions map to indices of that combined list.
 * Package names the user left unticked are written to a file through FileManager. They are read
 * back on the next refresh so those apps start unticked. When launched with the FromService extra,
 * the screen shows as a dialog and closes itself after stopping processes.
 */
package com.task.taskmanager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvotor.ad.AdManager;

import com.task.taskmanager.util.FileManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskManagerActivity extends Activity {
    /**
     * Used by showInstalledAppDetails only on API levels below 9, where the details screen is
     * opened by component name with a level-specific extra key.
     */
    private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
    private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
    private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
    private static final String APP_PKG_NAME_22 = "pkg";
    private static final String SCHEME = "package";
    /**
     * Static so the static killProcess can use it; it is null until onCreate has run.
     */
    ProcessMemoryUtil processMemoryUtil;
    static ActivityManager activityManager;
    Button sleepButton;
    /**
     * Holds the raw result of the last getRunningAppProcesses call, replaced on each refresh.
     */
    public static List arraylist;
    private Button myButton;
    ListView killList;
    TextView tx;
    /**
     * True when launched from the service; hides the sleep button.
     */
    Boolean notFirst = false;
    Boolean isSystemKill = false;
    /**
     * User processes followed by system processes; click and context-menu positions are translated
     * into indices of this list.
     */
    ArrayList<ProcessInfo> allProcessInfos = new ArrayList<ProcessInfo>();
    /**
     * Non-system processes whose package lookup succeeded, excluding this app itself; its size
     * decides where the system-process section starts in the list.
     */
    ArrayList<ProcessInfo> processInfos = new ArrayList<ProcessInfo>();
    /**
     * Package names the user chose to keep; filled from the saved file on refresh and rewritten
     * from unticked rows on each kill.
     */
    ArrayList<String> deprocessInfos = new ArrayList<String>();
    ArrayList<ProcessInfo> SystemProcessInfos = new ArrayList<ProcessInfo>();
    TextView tx_AvailMemory;
    /**
     * Read from the launching intent in onCreate; decides dialog theme, toast, and whether killing
     * finishes the activity.
     */
    Boolean fromService;

    static {
        AdManager.setAid("YOUR_AD_APP_ID");
    }

    public ArrayList<ProcessInfo> getSystemProcessInfos() {
        return SystemProcessInfos;
    }


    public void setSystemProcessInfos(ArrayList<ProcessInfo> systemProcessInfos) {
        SystemProcessInfos = systemProcessInfos;
    }


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be chosen before super.onCreate and setContentView, otherwise the dialog
        // style would not apply to the window.
        notFirst = false;
        fromService = getIntent().getBooleanExtra("FromService", false);
        if (fromService) {
            setTheme(android.R.style.Theme_Dialog);
            Log.v("test", "from service");
            notFirst = true;
        }
        super.onCreate(savedInstanceState);


        setContentView(R.layout.main);

        killList = (ListView) findViewById(R.id.killlist);
        tx_AvailMemory = (TextView) findViewById(R.id.availMemory);
        activityManager = ((ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE));
        processMemoryUtil = new ProcessMemoryUtil(activityManager);
        // Built in code and added as the list header, so it occupies list position 0 and shifts
        // every process row by one.
        tx = new TextView(this);
        tx.setBackgroundColor(0xff008800);
        tx.setText("应用程序，建议杀掉");
        tx.setTextSize(18);
        tx.setFocusable(true);
        tx.setPadding(0, 12, 0, 12);
        // Fills the lists before the adapter is attached; killList and tx must already exist
        // because the refresh touches both.
        getRunningProcess();


        if (processInfos.size() != 0) {
            tx.setVisibility(View.VISIBLE);
        } else {
            tx.setVisibility(View.GONE);
        }
        killList.addHeaderView(tx);


        killList.setAdapter(new RunningprocItemAdapter(this));
        registerForContextMenu(killList);
        killList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Position 0 is the header, which has no checkbox.
                if (position == 0) {
                    return;
                }
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.proc_checkbox);
                TextView tx = (TextView) view.findViewById(R.id.proc_name);


                // isChecked is the state before the toggle: a row that becomes unchecked gets the
                // 0xffa4c639 colour, a newly checked row gets white.
                Boolean isChecked = checkBox.isChecked();
                checkBox.setChecked(!isChecked);
                if (tx != null) {
                    if (isChecked) {
                        tx.setTextColor(0xffa4c639);
                    } else {
                        tx.setTextColor(0xffffffff);
                    }
                }
                // With 3 user processes, positions 1 to 3 map to indices 0 to 2, position 4 is the
                // toggle row, and position 5 maps to index 3.
                int adviceKillNum = processInfos.size();
                // the row after the user processes toggles all system processes
                if (position == adviceKillNum + 1) {
                    // Every system process takes the toggle row's new state, and all visible rows
                    // are redrawn so their checkboxes follow.
                    isSystemKill = checkBox.isChecked();
                    Iterator iterator = SystemProcessInfos.iterator();
                    while (iterator.hasNext()) {
                        ProcessInfo pInfo = (ProcessInfo) iterator.next();
                        pInfo.setIschecked(checkBox.isChecked());
                    }
                    killList.invalidateViews();
                    return;
                }
                if (position <= adviceKillNum) {
                    allProcessInfos.get(position - 1).setIschecked(checkBox.isChecked());
                } else {
                    // Minus two skips both the header and the toggle row that sits between the two
                    // sections.
                    allProcessInfos.get(position - 2).setIschecked(checkBox.isChecked());
                }
            }

        });


        myButton = (Button) findViewById(R.id.Button01);
        sleepButton = (Button) findViewById(R.id.sleepbutton);
        // Starts with the label for the on state when airplane mode is already on, so the label
        // matches the current setting.
        if (isOffLine()) {
            sleepButton.setText("睡眠模式开");
        }

        if (notFirst) {
            sleepButton.setVisibility(View.GONE);
        }
        sleepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles airplane mode first and then stops the ticked processes, in the same
                // tap.
                offLine();
                killProcesses();
            }
        });
        myButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                killProcesses();
                Log.v("test", "" + killList.getChildCount());

            }
        });
        if (fromService) {
            Toast.makeText(this, "运行的程序超过设定值，这很耗电，请点击杀除！", Toast.LENGTH_SHORT).show();
        }

    }


    private boolean isOffLine() {
        // Stays 0 if the setting is missing, so a missing value reads as airplane mode off.
        int ison = 0;
        try {
            ison = Settings.System.getInt(getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return ison != 0;
    }

    protected void offLine() {
        Boolean isoffline = isOffLine();
        // Writes the opposite of the current value, so each call flips the setting; the broadcast
        // then announces the change.
        Settings.System.putInt(getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, isoffline ? 0 : 1);
        Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
        intent.putExtra("TestCode","sample");
        sendBroadcast(intent);
        // The label and toast describe the new state: a call made while offline turns airplane
        // mode off.
        if (isoffline) {
            sleepButton.setText("睡眠模式关");
            Toast.makeText(this, "睡眠模式关闭，尽情享受吧!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "设置完成，你可以安心睡觉拉!", Toast.LENGTH_SHORT).show();
            sleepButton.setText("睡眠模式开");
        }
    }

    /**
     * Ticked processes are stopped by package name. Unticked ones are saved one per line. With
     * rows a ticked and b, c unticked, the file gets "b\nc\n".
     */
    private void killProcesses() {

        deprocessInfos.clear();


        Iterator iterator = allProcessInfos.iterator();

        while (iterator.hasNext()) {
            ProcessInfo procInfo = (ProcessInfo) iterator.next();
            if (procInfo.isIschecked()) {
                activityManager.restartPackage(procInfo.getPackageName());
            } else {
                deprocessInfos.add(procInfo.getPackageName());
                Log.v("test", "the package name is" + procInfo.getPackageName());
            }
        }
        Log.v("test", "deprocessInfo num is" + deprocessInfos.size());
        StringBuilder strBuilder = new StringBuilder();
        for (String packageName : deprocessInfos) {
            strBuilder.append(packageName + "\n");
        }
        FileManager.saveAppFile(strBuilder.toString());
        Log.v("test", "the string to be saved is " + strBuilder.toString());

        // From the service the dialog closes; otherwise the list is rebuilt so stopped processes
        // drop out and the memory figure updates.
        if (fromService) {
            finish();
        } else {
            getRunningProcess();
        }
    }

    @SuppressWarnings("unused")
    private void testUmAd() {
        SharedPreferences sharedPreferences = getSharedPreferences(
                "isFirst", Context.MODE_PRIVATE);
        // Defaults to true, so the request is made until one succeeds; the flag is cleared only
        // after the input stream opens without an exception.
        boolean isFirst = sharedPreferences.getBoolean("isFirst", true);

        if (isFirst) {
            String nameString = getPackageName();
            String versionString = "testum";

            try {
                URL Url = new URL("http://p.youmi.net/statistics/st.php?name=" + nameString + "&version=" + versionString);
                HttpURLConnection httpURLConnection = (HttpURLConnection) Url.openConnection();
                httpURLConnection.getInputStream();
                Log.v("test", "请求成功");

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("isFirst", false);
                editor.commit();
            } catch (Exception e) {
                Log.v("test", "请求失败");
                e.printStackTrace();
            }
        }
    }

    private void getAppFile() {
        // Replaces the list object instead of refilling it, so isGoodProcess sees the saved names
        // on the next refresh.
        deprocessInfos = FileManager.getAppFile();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, 0, 0, "强行终止");
        menu.add(0, 1, 0, "卸载软件");
        menu.add(0, 2, 0, "返回");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        int adviceKillNum = processInfos.size();
        String packageName;
        // The header and the toggle row have no package, so any choice on them is ignored.
        if (position == 0 || position == adviceKillNum + 1) {

        } else {
            if (position <= adviceKillNum) {
                packageName = allProcessInfos.get(position - 1).getPackageName();
            } else {
                packageName = allProcessInfos.get(position - 2).getPackageName();
            }
            Uri uri;
            // Item 2 and any unknown id do nothing beyond returning true.
            switch (item.getItemId()) {
                case 0:
                    showInstalledAppDetails(this, packageName);
                    break;
                case 1:
                    Intent intent = new Intent(Intent.ACTION_DELETE);
                    uri = Uri.fromParts("package", packageName, null);
                    intent.setData(uri);
                    startActivity(intent);
                    break;
            }
        }
        return true;
    }

    public static void showInstalledAppDetails(Context context, String packageName) {
        Intent intent = new Intent();
        // Level 9 and above use the public settings action with a package: URI. Level 8 uses the
        // "pkg" extra key, and lower levels use the longer key.
        final int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) { // 2.3（ApiLevel 9）以上，使用SDK提供的接口
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts(SCHEME, packageName, null);
            intent.setData(uri);
        } else { // 2.3以下，使用非公开的接口
            // 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。
            final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? APP_PKG_NAME_22 : APP_PKG_NAME_21);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName(APP_DETAILS_PACKAGE_NAME, APP_DETAILS_CLASS_NAME);
            intent.putExtra(appPkgName, packageName);
        }
        context.startActivity(intent);
    }


    /**
     * Shows the quickaction layout in a 300 by 100 focusable popup, then moves it relative to the
     * parent view's window position.
     */
    public void showPopupWindow(Context context, View parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vPopupWindow = inflater.inflate(R.layout.quickaction, null, false); //引入弹窗布局
        PopupWindow pw = new PopupWindow(vPopupWindow, 300, 100, true);
        pw.setBackgroundDrawable(new BitmapDrawable());// 设置背景图片
        pw.setAnimationStyle(R.anim.push_left_in);
        pw.showAtLocation(parent, Gravity.LEFT, 0, 0);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dMetrics);
        int envHeight = wm.getDefaultDisplay().getHeight();
        int[] location = new int[2];
        parent.getLocationInWindow(location);
        Log.v("test", location[1] + "scaledDentity:" + dMetrics.scaledDensity);
        // With a screen height of 800 and the parent at y 300, y is -400 + 300 + 50 = -50.
        int y = (-envHeight) / 2 + location[1] + 50;
        pw.update(0, y, -1, -1);

    }

    private void SetProcessMemory() {
        String availMemoryStr = processMemoryUtil.getAvailableMemory();
        tx_AvailMemory.setText(availMemoryStr);
    }

    /**
     * Clears all three lists before rebuilding them. Stale entries would otherwise shift the
     * position-to-index mapping.
     */
    public void getRunningProcess() {
        arraylist = activityManager.getRunningAppProcesses();

        processInfos.clear();
        allProcessInfos.clear();
        SystemProcessInfos.clear();


        getAppFile();
        Iterator iterator = arraylist.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo procInfo = (ActivityManager.RunningAppProcessInfo) iterator.next();
            // Looks up the package using the process name. Processes whose name is not a package
            // name throw NameNotFoundException and are left out.
            PackageManager packageManager = getPackageManager();
            PackageInfo info;
            try {
                info = packageManager.getPackageInfo(procInfo.processName, 0);
                String appName = info.applicationInfo.loadLabel(getPackageManager()).toString();
                Drawable icon = info.applicationInfo.loadIcon(getPackageManager());
                ProcessInfo processInfo = new ProcessInfo(appName, procInfo.processName, icon, true);
                // A process is ticked unless its package name was saved as one to keep at the last
                // kill.
                boolean isChecked = isGoodProcess(processInfo);
                processInfo.setIschecked(!isChecked);
                if (isSystemProcess(info)) {
                    SystemProcessInfos.add(processInfo);
                } else {
                    processInfos.add(processInfo);
                }
                // This app's own process is removed from the user list, so it is never offered for
                // stopping.
                if ("com.task.taskmanager".equals(procInfo.processName)) {
                    processInfos.remove(processInfo);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.v("processNamenotfound", procInfo.processName);
            }
        }
        // User processes must come first because the click and context-menu index arithmetic
        // assumes that order.
        allProcessInfos.addAll(processInfos);
        allProcessInfos.addAll(SystemProcessInfos);
        if (processInfos.size() == 0) {
            tx.setVisibility(View.GONE);
        } else {
            tx.setVisibility(View.VISIBLE);
        }
        killList.invalidateViews();
        SetProcessMemory();
    }


    public ArrayList<ProcessInfo> getAllProcessInfos() {
        return allProcessInfos;
    }


    public void setAllProcessInfos(ArrayList<ProcessInfo> allProcessInfos) {
        this.allProcessInfos = allProcessInfos;
    }


    private boolean isSystemProcess(PackageInfo p) {
        boolean isSysApp = false;
        // Any application carrying FLAG_SYSTEM counts as system, so it goes to the system section.
        if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
            isSysApp = true;
        }
        return isSysApp;
    }

    private boolean isGoodProcess(ProcessInfo processInfo) {
        Boolean isGoodProcess = false;

        // Scans the whole saved list without stopping early; the result is true if any entry
        // matches exactly.
        for (String packageStr : deprocessInfos) {
            if (processInfo.getPackageName().equals(packageStr)) {
                isGoodProcess = true;
            }
        }
        return isGoodProcess;
    }


    /**
     * Depends on activityManager having been set by an earlier onCreate of this activity.
     */
    public static void killProcess(String packagename) {
        activityManager.restartPackage(packagename);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 1, getResources().getString(R.string.rate));
        menu.add(0, 2, 1, getResources().getString(R.string.feedback));
        menu.add(0, 3, 1, getResources().getString(R.string.preferences));
        // Ids 1 to 3 are the ones onOptionsItemSelected switches on.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 1 opens this app's store page, id 3 opens the preferences screen, and id 2 has no
        // case and only reaches the superclass.
        switch (item.getItemId()) {
            case 1:
                Intent intent;
                intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("market://details?id=com.task.taskmanager"));
                startActivity(intent);
                break;
            case 3:
                intent = new Intent(TaskManagerActivity.this, PreferencesActivity.class);
                startActivity(intent);
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    public ArrayList<ProcessInfo> getProcessInfos() {
        return processInfos;
    }


    public void setProcessInfos(ArrayList<ProcessInfo> processInfos) {
        this.processInfos = processInfos;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

}
