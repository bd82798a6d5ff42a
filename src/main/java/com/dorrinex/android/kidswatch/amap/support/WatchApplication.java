/*
 * Application subclass that sets up process-wide services and keeps shared static state for the
 * app. onCreate stores the instance and context, initializes the chat helper hxHelper, creates a
 * main-thread Otto Bus, initializes ActiveAndroid and registers a connectivity receiver;
 * getInstance, getAppContext and getBus return null until that has run. Contact list, login id,
 * password and logout calls are passed straight to hxHelper. A static list tracks activities with
 * the most recently added or resurfaced one at index 0, so they can be queried or finished
 * together. Helpers build image paths under the app's files directory and a download URL from a
 * file key.
 */
package com.dorrinex.android.kidswatch.amap.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.domain.User;
import com.dorrinex.android.kidswatch.msadd.ConnectionChangeReceiver;
import com.dorrinex.android.kidswatch.server.bean.Alarm;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchApplication extends Application {
    //存储管理Activity用
    protected static ArrayList<Activity> activities = new ArrayList<Activity>();
    protected static ArrayList<Activity> recentActivities = new ArrayList<Activity>();

    /**
     * Set in initContext to the same object as instance.
     */
    public static Context appContext;

    private static WatchApplication instance = null;

    public static Bus bus;

    //环信管理类
    public static DemoHXSDKHelper hxHelper = new DemoHXSDKHelper();

    public static boolean initialized = false;

    public static String currentUser = "";

	private ConnectionChangeReceiver connectionReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
		// Runs first so the static instance and context exist before the bus, database and
		// receiver are set up, and before other code such as AppSettings calls getInstance.
		initContext();
        // ThreadEnforcer.MAIN makes Otto reject register and post calls made off the main thread.
        bus = new Bus(ThreadEnforcer.MAIN);
        // Opens the ActiveAndroid database; onTerminate disposes it.
        ActiveAndroid.initialize(this);
		registerConnectionReceiver();
    }

	private void registerConnectionReceiver(){
		IntentFilter connectionFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Held in a field so the same receiver object stays reachable after registration.
		connectionReceiver = new ConnectionChangeReceiver(); 
        registerReceiver(connectionReceiver, connectionFilter);
	}


	public void initContext() {
        appContext = this;
        instance = this;
		hxHelper.onInit(appContext);
    }

    public static WatchApplication getInstance() {
        return instance;
    }

    /**
     * 获取内存中好友user list
     */
    public Map<String, User> getContactList() {
        return hxHelper.getContactList();
    }

    /**
     * 设置好友user list到内存中
     */
    public void setContactList(Map<String, User> contactList) {
        hxHelper.setContactList(contactList);
    }

    /**
     * 获取当前登陆用户名
     */
    public String getHXId() {
        return hxHelper.getHXId();
    }

    public void setHXId(String hxId) {
        hxHelper.setHXId(hxId);
    }

    public void setPassword(String pwd) {
        hxHelper.setPassword(pwd);
    }

    /**
     * 退出登录
     */
    public void logout(final EMCallBack emCallBack) {

		hxHelper.logout(emCallBack);
			
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d("GlobalContext", "onTerminate");
        // Android calls onTerminate only in emulated processes, so this disposal may not run on a
        // device.
        ActiveAndroid.dispose();
    }

    public static Context getAppContext() {
        // Returns the same object as appContext, typed as Context; null before onCreate.
        return instance;
    }

    public static Bus getBus() {
        return bus;
    }


    public void addActivity(Activity activity) {
        // Null is ignored; an activity already tracked is moved rather than added twice. Example:
        // with [B, A], adding A gives [A, B].
        if (null != activity) {
            if (!activities.contains(activity)) {
                activities.add(0, activity);
            } else {
                moveActivityToTop(activity);
            }
        }
    }

    public void removeActivity(Activity activity) {
        if (null != activity && activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    public boolean isActivityOpen(final Class<?> clz) {
        for (Activity activity : activities) {
            // Compares exact runtime classes, so an instance of a subclass of clz doesn't count.
            if (activity.getClass().equals(clz)) {
                return true;
            }
        }
        return false;
    }

    public void cleanup() {
    }

    public void finishAllActivities() {
        // Walks from the last index, the oldest entry, back to index 0, then clears the list so
        // finished activities are no longer tracked.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (null != activity) {
                activity.finish();
            }
        }
        activities.clear();
    }

    private void moveActivityToTop(Activity activity) {
        if (null != activity) {
            if (activities.contains(activity)) {
                activities.remove(activity);
                activities.add(0, activity);
            }
        }
    }


    public static String getLocalImagePath(Context context, String fileKey) {
        String localImagePath =  "";
        // Null or empty keys give an empty string. Example: "img/abc" gives filesDir + "/abc.jpg",
        // while "img/abc.jpg" gets no second suffix.
        if (fileKey != null && fileKey.length() > 0) {
            // split drops trailing empty strings, so "img/abc/" still yields "abc" as the last
            // element.
            String[] nameList = fileKey.split("/");
            String fileName = nameList[nameList.length - 1];
            localImagePath = context.getFilesDir().getAbsolutePath() + "/" + fileName;
            if (!fileName.endsWith(".jpg")) {
                localImagePath += ".jpg";
            }
        }
        return localImagePath;
    }

    public String getHeadImagePath(String hxid) {
        Context context = getApplicationContext();
        // The id is joined directly to "head.jpg", so hxid "u1" gives filesDir + "/u1head.jpg".
        String headImagePath = context.getFilesDir().getAbsolutePath() + "/" + hxid + "head.jpg";
        return headImagePath;
    }

    public String getFileUrl(String fileKey) {
        // fileKey is appended without URL encoding, so it must already be valid in a query string.
        String fileurl = "https://api.watch-service.example:60443/service/file/getFile?fileKey=" + fileKey;
        return fileurl;
    }

  	private HashMap<Long,Integer> unreadCounts = new HashMap<Long,Integer>();
    private List<Alarm> alarms = new ArrayList<Alarm>();
    public List<Alarm> getAlarms(){
        // Returns the list itself, so callers' changes alter this application's copy.
        return alarms;
    }

}
