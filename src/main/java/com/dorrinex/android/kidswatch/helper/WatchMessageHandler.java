/*
 * Processes incoming chat command messages from watches and turns each action into database
 * updates, app broadcasts or status-bar notifications. onMessage passes the default action list to
 * handleMessage. handleMessage reads the action name and matches the numeric sender against the
 * watches stored by WatchDao. It proceeds only for a known watch, or for one of three binding
 * actions whose sender may not be stored yet. Position, status and balance reports are saved, and
 * position reports are then checked against the fence and may raise a persistent warning.
 */
package com.dorrinex.android.kidswatch.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.amap.support.settings.FenceSettings;
import com.dorrinex.android.kidswatch.server.database.Balance;
import com.dorrinex.android.kidswatch.server.database.Watch;
import com.dorrinex.android.kidswatch.server.database.WatchDao;
import com.dorrinex.android.kidswatch.ui.activity.HomeActivity;

import java.util.List;

public class WatchMessageHandler
{
    
	private static WatchMessageHandler instance;
	/**
	 * The action list that onMessage supplies. DEEPMODE_STATUS is not in it, so that action is
	 * applied but never counted as handled.
	 */
	private static String[] ACTION_NAMES = { "WATCH_POSITION", "WATCH_STATUS",
			"WATCH_BALANCE" ,"requestBindWatch","adminResponseBindRequest"
			, "deleteContactOfChangeSim"};
	public static synchronized WatchMessageHandler getInstance()
	{

		if (instance == null)
		{
			instance = new WatchMessageHandler();

		}

		return instance;
	}
	
	/**
	 * Returns true once a message passes both the sender check and the action check, whether or
	 * not any branch below matches it.
	 */
	public boolean handleMessage(EMMessage message,String[] actionNames) {
		boolean hasHandle = false;
		List<Watch> watchList = WatchDao.findAllWatch();
		
		// Assumes a command body; a message with any other body type makes this cast throw.
		String action = ((CmdMessageBody) message.getBody()).action;//获取自定义action
		System.out.println("------------------action----------"+action);
		Watch watch = null;
		// The sender name must be a decimal number, because it is compared with stored watch IDs;
		// a non-numeric sender throws NumberFormatException here.
		long watchId = Long.valueOf(message.getFrom());
		// Deep-mode updates are applied before any sender check and use the watchId attribute
		// rather than the sender, so they take effect even from an unknown sender.
		if("DEEPMODE_STATUS".equals(action)){
			System.out.println("------------------DEEPMODE_STATUS----------");
			try {
				 int watchIds = message.getIntAttribute("watchId");
				int deepMode = message.getIntAttribute("deepMode");
				WatchDao.updateDeepModeByWatchId(watchIds,deepMode);
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
		}
		
		// Stops at the first stored watch whose ID equals the sender; a null list leaves watch
		// null.
		for (int i = 0; watchList != null && i < watchList.size(); i++) {
			if (watchList.get(i).getWatchId() == watchId) {// 当消息发送者为存储在数据库中的手表时
				watch = watchList.get(i);
				break;
			}
		}
		
		// The three binding actions bypass the stored-watch check, so watch may be null for them,
		// and their branches below never use it.
		if (watch != null
				|| "requestBindWatch".equals(action)
				|| "adminResponseBindRequest".equals(action)
				|| "deleteContactOfChangeSim".equals(action)) {// 当消息发送者为存储在数据库中的手表或为发送绑定消息的新手表外往外删自身的时
			boolean canHandle = false;
			for (int i = 0; i < actionNames.length; i++) {
				if (action.equals(actionNames[i])) {// 当判断action类型为传入的参数类型时
					canHandle = true;
					break;
				}
			}
			if (canHandle
					|| "requestBindWatch".equals(action)
					|| "adminResponseBindRequest"
							.equals(action)
					|| "deleteContactOfChangeSim"
							.equals(action)) {// 当判断action类型为传入的参数类型或为绑定Action时
				// Only a known watch can reach this branch, because this action is not one of the
				// bypassed ones, so watch is non-null. Each attribute group has its own try, so a
				// missing value skips only that field. The location is set only when latitude,
				// longitude and locate type are all present.
				if ("WATCH_POSITION".equals(action)) {
					try {
						watch.setChareEleFlag(Boolean.valueOf(message.getStringAttribute("chargeEleFlag")));
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
					try {
						watch.setEleRate(message.getStringAttribute("eleRate"));
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
					try {
						String latitude = message.getStringAttribute("latitude");
						String longitude = message.getStringAttribute("longitude");
						String locateType = message.getStringAttribute("locateType"); // 获取自定义属性
						System.out.println("-----------------WATCH_POSITION-----------"+locateType);
						watch.setLocateInfo(Double.valueOf(latitude),Double.valueOf(longitude),locateType);
					} catch (EaseMobException e) {
						e.printStackTrace();
					}

					watch.setSubmitTime(System.currentTimeMillis());
					watch.save();

					// 检测当前手表是否在合法区域内，不在，弹出提示框
					notifyOutOfArea(watch);
				} else if ("WATCH_STATUS".equals(action)) {
					
					try {
						watch.setOnline(message.getBooleanAttribute("online"));
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
					try {
						watch.setSimUpdated(message.getBooleanAttribute("simUpdated"));
					} catch (EaseMobException e) {
						e.printStackTrace();
					}

					watch.save();
					// Sent after the save, so receivers that read the database see the new online
					// and SIM state.
					Intent intent = new Intent(); // 创建Intent对象
					intent.setAction("android.intent.action.watch_status"); // 设置Intent动作
					WatchApplication.getAppContext().sendBroadcast(intent); // 发送广播
				} else if ("WATCH_BALANCE".equals(action)) {

					// Each balance message adds a new row keyed by the sender's ID; missing
					// attributes are left unset.
					Balance balance = new Balance();

					balance.setWatchId(watchId);

					try {
						balance.setCommuType(message.getIntAttribute("commuType"));
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
					try {
						balance.setTitle(message.getStringAttribute("title"));
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
					try {
						balance.setSummary(message.getStringAttribute("summary"));
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
					try {
						balance.setOpTime(message.getStringAttribute("opTime"));
					} catch (EaseMobException e) {
						e.printStackTrace();
					}

					balance.save();

				} else if ("requestBindWatch".equals(action)) {
					String user = null;
					int watchIds = 0;
					try {
						String temp = message.getStringAttribute("notifyMsg");
						// Drops the first 3 and the last 31 characters of the text, so notifyMsg
						// must be at least 34 characters long; for example, a 40-character text
						// yields characters 3 to 8.
						user = temp.substring(3,temp.length() - 31);
					} catch (EaseMobException e) {
						user = "";
						e.printStackTrace();
					}
					try {
						// A missing watchId is ignored and leaves 0 in the broadcast.
						watchIds = message.getIntAttribute("watchId");
					} catch (EaseMobException e) {
					}
					Intent intent = new Intent();  // 创建Intent对象
				    intent.setAction("android.intent.action.MY_RECEIVER");  // 设置Intent动作
				    // Limited to this app's package, so only its own receivers get the bind
				    // request, which carries require 1, the sender as requestId, the watch ID and
				    // the user text.
				    intent.setPackage(WatchApplication.getAppContext().getPackageName());
				    intent.putExtra("require", 1);  
				    intent.putExtra("requestId",message.getFrom());
				    intent.putExtra("watchId", watchIds);
				    intent.putExtra("user", user);
				    WatchApplication.getAppContext().sendBroadcast(intent);      // 发送广播
				    
				} else if ("adminResponseBindRequest".equals(action)) {
					String  notifyMsg = null;
					Boolean isAgree = false;
					
					try {
						isAgree = message.getBooleanAttribute("isAgree");
					} catch (EaseMobException e) {
						isAgree = false;
					}
					
					try {
						notifyMsg = message.getStringAttribute("notifyMsg");
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent();  // 创建Intent对象
				    intent.setAction("android.intent.action.Response_RECEIVER");  // 设置Intent动作
				    WatchApplication.getAppContext().sendBroadcast(intent);      // 发送广播
				    // notifyMsg stays null when the attribute is missing, and that null becomes
				    // the ticker.
				    showNotification(notifyMsg);
				}else if("deleteContactOfChangeSim".equals(action)){
					Intent intent = new Intent();  // 创建Intent对象
				    intent.setAction("android.intent.action.Delwatch_RECEIVER");  // 设置Intent动作
				    WatchApplication.getAppContext().sendBroadcast(intent);      // 发送广播
				}
				hasHandle = true;
			}
		}
		return hasHandle;
	}
	
	
	public void onMessage(EMMessage message) {
	      handleMessage(message, ACTION_NAMES);
	}

	// 检测当前手表是否在合法区域内，不在，弹出提示框
	public void notifyOutOfArea(Watch watch){
		//手表上传位置后
		if(FenceSettings.getInstance(WatchApplication.getAppContext()).isOutsideFence(watch.getLatitude(),watch.getLongitude(),watch.getWatchId()))
		{
			// Runs only when the fence check reports the watch's saved coordinates as outside the
			// fence for its ID.
			NotificationManager manager = (NotificationManager)WatchApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder = new Notification.Builder(WatchApplication.getAppContext());
			String ticker = "警告";
			String title = WatchApplication.getAppContext().getString(R.string.app_name) + "";
			String content = watch.getWatchName();
			// Without a watch name, the text falls back to the out-of-area title followed by the
			// watch ID; the out-of-area suffix is appended in both cases.
			if (content == null || content.length() == 0) {
				content = WatchApplication.getAppContext().getString(R.string.watch_outofarea_title) + watch.getWatchId();
			}
			content += (WatchApplication.getAppContext().getString(R.string.watch_outofarea));
			
			Intent intent = new Intent(WatchApplication.getAppContext(), HomeActivity.class);
			intent.putExtra("notification_id", 1);
			PendingIntent pendingIntent = PendingIntent.getActivity(WatchApplication.getAppContext(), 0, intent, 0);
			builder.setContentTitle(title);
			builder.setContentText(content);
			builder.setWhen(System.currentTimeMillis());
			builder.setTicker(ticker);
			builder.setSmallIcon(R.drawable.ic_launcher);
			builder.setContentIntent(pendingIntent);
			builder.setSound(Uri.parse("android.resource://" + WatchApplication.getAppContext().getPackageName() + "/" + R.raw.warn));
			Notification notification = builder.getNotification();

			notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;// 点击后自动清除，提示音持续响起
			notification.defaults |= Notification.DEFAULT_VIBRATE;// 使用默认手机震动
			
			// A fixed ID means a new out-of-area alert replaces the previous one instead of
			// stacking, whichever watch raised it.
			int notificationId = 1;
			manager.notify(notificationId, notification);
		}
	}
	
	// 显示一条只带提示文字的通知，随即取消
	public void showNotification(String ticker) {
		NotificationManager mNotificationManager = (NotificationManager) WatchApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder =new NotificationCompat.Builder(WatchApplication.getAppContext())
		.setSmallIcon(R.drawable.ic_launcher)
		.setWhen(System.currentTimeMillis())
		.setAutoCancel(true);
		
		// 设置通知标题
		builder.setContentTitle("" + WatchApplication.getAppContext().getString(R.string.app_name));
		builder.setTicker(ticker);
		
		// ID 100 differs from the fence alert's ID 1, so this cancel never removes an out-of-area
		// warning.
		mNotificationManager.notify(100, builder.build());
		mNotificationManager.cancel(100);
	}
	
}
