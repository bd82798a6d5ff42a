/*
 * Builds the settings screen. initItems fills the rows of two layout sections with an icon and a
 * title and routes their clicks, along with the logout button's, to one onClick switch. Rows open
 * other activities, the update row runs a server version check guarded by mUpdating, and the
 * logout button leads through a confirmation dialog to clearSessionAndExit. That teardown resets a
 * home-screen flag, starts the application logout, clears session data, the notification and watch
 * tables and the gesture setting, then finishes all activities.
 */
package com.dorrinex.android.kidswatch.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.helper.AppSettings;
import com.dorrinex.android.kidswatch.image.SessionCleaner;
import com.dorrinex.android.kidswatch.main.SplashActivity;
import com.dorrinex.android.kidswatch.msadd.CWJUpdateService;
import com.dorrinex.android.kidswatch.msadd.DialogUtils;
import com.dorrinex.android.kidswatch.server.bean.UpdateResponse;
import com.dorrinex.android.kidswatch.server.database.NotificationDao;
import com.dorrinex.android.kidswatch.server.database.WatchDao;
import com.dorrinex.android.kidswatch.ui.activity.AboutActivity;
import com.dorrinex.android.kidswatch.ui.activity.AccountManagerActivity;
import com.dorrinex.android.kidswatch.ui.activity.GestureActivity;
import com.dorrinex.android.kidswatch.ui.activity.InformationActivity;
import com.dorrinex.android.kidswatch.ui.activity.SysmsgActivity;
import com.dorrinex.android.kidswatch.ui.activity.util.ToastUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingsFragment extends DorrinexFragment implements View.OnClickListener {
	
	/**
	 * A plain factory; no arguments bundle is attached.
	 */
	public static SettingsFragment newInstance(){
		return new SettingsFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false, because the fragment manager adds the returned view to
		// container itself.
		mRootView = inflater.inflate(R.layout.fragment_settings, container, false);
		initItems(mRootView);
		return mRootView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each row uses the same item layout: it is found by id within its section, then its shared
	 * list_item_image and list_item_title children get an icon and text. Lookups are scoped to the
	 * section view, so both sections can reuse the same child ids.
	 */
	private void initItems(View rootView) {
		LinearLayout item;
		ImageView imageView;
		TextView textView;

		View section = rootView.findViewById(R.id.section_one);
		item = (LinearLayout) section
				.findViewById(R.id.settings_item_account_manager);
		item.setOnClickListener(this);

		imageView = (ImageView) item.findViewById(R.id.list_item_image);
		imageView.setBackgroundResource(R.drawable.settings_icon_account);
		imageView.setVisibility(View.VISIBLE);

		textView = (TextView) item.findViewById(R.id.list_item_title);
		textView.setText(R.string.settings_account_manager);

		item.setVisibility(View.VISIBLE);

		item = (LinearLayout) section
				.findViewById(R.id.settings_item_information_setting);
		item.setOnClickListener(this);

		imageView = (ImageView) item.findViewById(R.id.list_item_image);
		imageView.setBackgroundResource(R.drawable.settings_icon_message);
		imageView.setVisibility(View.VISIBLE);

		textView = (TextView) item.findViewById(R.id.list_item_title);
		textView.setText(R.string.settings_information_setting);

		item.setVisibility(View.VISIBLE);
		
		item = (LinearLayout) section
				.findViewById(R.id.settings_item_gesture_setting);
		item.setOnClickListener(this);

		imageView = (ImageView) item.findViewById(R.id.list_item_image);
		imageView.setBackgroundResource(R.drawable.settings_icon_privacy);
		imageView.setVisibility(View.VISIBLE);

		textView = (TextView) item.findViewById(R.id.list_item_title);
		textView.setText(R.string.settings_gesture_manager);

		item.setVisibility(View.VISIBLE);

		// Rows below belong to the second section and are looked up inside it.
		section = rootView.findViewById(R.id.section_two);
		item = (LinearLayout) section.findViewById(R.id.settings_item_user_manual);
		item.setOnClickListener(this);
		
		imageView = (ImageView) item.findViewById(R.id.list_item_image);
		imageView.setBackgroundResource(R.drawable.settings_icon_manual);
		imageView.setVisibility(View.VISIBLE);

		textView = (TextView) item.findViewById(R.id.list_item_title);
		textView.setText(R.string.settings_user_manual);

		item = (LinearLayout) section.findViewById(R.id.settings_item_update);
		item.setOnClickListener(this);

		imageView = (ImageView) item.findViewById(R.id.list_item_image);
		imageView.setBackgroundResource(R.drawable.settings_icon_update);
		imageView.setVisibility(View.VISIBLE);

		textView = (TextView) item.findViewById(R.id.list_item_title);
		textView.setText(R.string.settings_user_update);
		item.setVisibility(View.VISIBLE);
		// The update row hides its arrow and shows the installed version name in its subtitle
		// instead.
		item.findViewById(R.id.arrow).setVisibility(View.GONE);

		textView = (TextView) item.findViewById(R.id.list_item_subtitle);
		// If the package lookup fails, the subtitle keeps its layout text and the error is only
		// printed.
		try {
			textView.setText(getResources().getString(R.string.settings_current_version)
					+ getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}

		item = (LinearLayout) section.findViewById(R.id.settings_item_about);
		item.setOnClickListener(this);

		imageView = (ImageView) item.findViewById(R.id.list_item_image);
		imageView.setBackgroundResource(R.drawable.settings_icon_about);
		imageView.setVisibility(View.VISIBLE);

		textView = (TextView) item.findViewById(R.id.list_item_title);
		textView.setText(R.string.settings_user_about);
		item.setVisibility(View.VISIBLE);
		
		item = (LinearLayout) section.findViewById(R.id.settings_item_sysmsg);
		item.setOnClickListener(this);

		imageView = (ImageView) item.findViewById(R.id.list_item_image);
		imageView.setBackgroundResource(R.drawable.settings_icon_about);
		imageView.setVisibility(View.VISIBLE);

		textView = (TextView) item.findViewById(R.id.list_item_title);
		textView.setText(R.string.settings_user_sysmsg);
		item.setVisibility(View.VISIBLE);

		// The logout button sits outside both sections, so it is looked up from rootView.
		Button button = (Button) rootView.findViewById(R.id.button_settings_logout);
		button.setOnClickListener(this);

	}
	
	/**
	 * True while an update check is in flight; checkUpdate ignores further taps until success or
	 * failure resets it.
	 */
	private boolean mUpdating = false;

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Dispatches on view id; each id handled here was given this listener in initItems.
		switch (v.getId()) {
		// About
		case R.id.settings_item_about:
			intent = new Intent(getActivity(), AboutActivity.class).putExtra("msg", "hello"); 
			startActivity(intent);
			break;

		// Logout
		case R.id.button_settings_logout:
			showLogoutDialog();
			break;
		case R.id.settings_item_account_manager:
			intent = new Intent(getActivity(), AccountManagerActivity.class); 
			startActivity(intent);
			break;
		case R.id.settings_item_information_setting:
			intent = new Intent(getActivity(), InformationActivity.class).putExtra("msg", "hello");
			startActivity(intent);
			break;
		case R.id.settings_item_gesture_setting:
			intent = new Intent(getActivity(), GestureActivity.class).putExtra("msg", "hello");
			startActivity(intent);
			break;
		case R.id.settings_item_sysmsg:
			intent = new Intent(getActivity(), SysmsgActivity.class); 
			startActivity(intent);
			break;
		case R.id.settings_item_update:
			checkUpdate(getActivity());
			break;

		default:
			break;
		}
	}

	//check update
	private void checkUpdate(Context context){
		if(!mUpdating){
			mUpdating = true;
			// The callback runs when the server replies; success and failure both clear mUpdating,
			// so a later tap can check again.
			WatchApi.createWatchServiceSecondary().checkupdate(new Callback<UpdateResponse>() {

				@Override
				public void success(UpdateResponse updateResponse, Response arg1) {
					System.out.println("------------------apkUrl----------"+updateResponse.getAppurl());
					try{
						System.out.println("---------updateResponse-------------------"+updateResponse.getVersion());
						System.out.println("---------getAPPVersionCode(context)-------------------"+SplashActivity.getAppVersionCode(context));
						
						// Compares the server's version number with the installed version code.
						// For example, server 12 against installed 11 shows the update dialog,
						// while a server value of 11 or lower shows the up-to-date toast.
						if(updateResponse.getVersion() > SplashActivity.getAppVersionCode(context)){
							DialogUtils.showDialog(context, "检测到新版本", "是否更新?","是" ,"否", -1, new DialogUtils.DialogCallback() {

								@Override
								public void onConfirm() {
									// The download service starts only for a URL that begins with
									// http and ends in .apk; for any other URL, confirming does
									// nothing.
									if(updateResponse.getAppurl().startsWith("http") && updateResponse.getAppurl().endsWith(".apk")){
										Intent intent=new Intent(context,CWJUpdateService.class);
										intent.putExtra("apkUrl",updateResponse.getAppurl());
										context.startService(intent);
										ToastUtils.showToast(getActivity(), "开始更新");
									}
								}

								@Override
								public void onCancel() {
									System.out.println("------4-----------------");
								}
							});
						}else{
							ToastUtils.showToast(getActivity(), "已经是最新版本");
						}
					}catch(Exception ex){
						System.out.println("------2--------------------"+ex.getMessage());
						ToastUtils.showToast(getActivity(), ex.toString());
					}
					mUpdating = false;
				}

				@Override
				public void failure(RetrofitError error) {
					// Shows the Retrofit error text and clears the in-flight flag.
					ToastUtils.showToast(getActivity(), error.toString());
					System.out.println("------1----------------------");
					mUpdating = false;
				}
			});
		}
	}
	
	public void showLogoutDialog(){
		// Cancel has no listener, so it only dismisses the dialog; confirm runs
		// clearSessionAndExit.
		new AlertDialog.Builder(getActivity()).setTitle(R.string.exit_app_title).setMessage(R.string.exit_app_content).setNegativeButton(R.string.exit_app_cancel, null).setPositiveButton(R.string.exit_app_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearSessionAndExit();
			}
		}).show();
	}
	
	/**
	 * Shows a progress dialog that outside touches cannot dismiss, then starts the application
	 * logout; only onSuccess dismisses the dialog.
	 */
	void logout() {
		final ProgressDialog pd = new ProgressDialog(getActivity());
		String st = getResources().getString(R.string.Are_logged_out);
		pd.setMessage(st);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		
		WatchApplication.getInstance().logout(new EMCallBack() {
			
			@Override
			public void onSuccess() {
				// The callback may come after the fragment has lost its activity, and then the
				// dialog is left alone; otherwise dismissal is posted to the UI thread because the
				// callback may arrive on another thread.
				if(getActivity() != null){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (pd!=null) {
								pd.dismiss();
							}
						}
					});
				}
			}
			
			@Override
			public void onProgress(int progress, String status) {
				
			}
			
			@Override
			public void onError(int code, String message) {
				
			}
		});
	}
	
	View mRootView;
	
	/**
	 * Runs on the UI thread. logout only starts the asynchronous logout, so the local clearing and
	 * the finishing steps that follow do not wait for it.
	 */
	private void clearSessionAndExit() {
		HomeFragment.watchesLoaded = false;
		logout();
		SessionCleaner.clearSession(getActivity());
		((WatchApplication) WatchApplication.getAppContext()).finishAllActivities();
		NotificationDao.clearData();
		// The gesture setting is switched off along with the cleared notification and watch data.
		AppSettings.getInstance(getActivity()).setGestureEnabled(false);
		WatchDao.clearData();
		SessionCleaner.clearSession(getActivity());
		getActivity().finish();
		
	}
}
