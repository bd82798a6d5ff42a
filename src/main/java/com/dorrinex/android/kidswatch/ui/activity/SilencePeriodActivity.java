/*
 * Lists a watch's silence (do-not-disturb) periods fetched from the server and opens
 * SilencePeriodSettingActivity to add or edit one. Each resume empties both the activity's alarms
 * list and the application-wide list in WatchApplication, then calls getLestDisturb. On success,
 * saveAlarms fills both lists with separate but equal Alarm copies, and initList builds a fresh
 * adapter over the local list. Item clicks read from the application-wide list by position. The
 * add button's layout is made visible when the watch's user type is 3.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.helper.TokenErrorHandler;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.dorrinex.android.kidswatch.ui.activity.util.ToastUtils;
import com.dorrinex.android.kidswatch.server.bean.Alarm;
import com.dorrinex.android.kidswatch.server.bean.getLestDisturbResponse;
import com.dorrinex.android.kidswatch.server.database.WatchDao;
import com.dorrinex.android.kidswatch.ui.activity.base.xBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SilencePeriodActivity extends xBaseFragmentActivity implements
AdapterView.OnItemClickListener {
	
	private Context activityContext;
	
	private Button addButton;
	/**
	 * Created empty and never reassigned, so the adapter always wraps this same object.
	 */
	private List<Alarm> alarms = new ArrayList<Alarm>();
	private ListView silenceList;
	AlarmAdapter adapter;
	LinearLayout buttonLayout;
	private long watchId = 0L;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.silence_period);
		if (activityContext == null) {
			activityContext = this;
		}
		// Falls back to -1 when the extra is missing; the WatchDao lookup below and every request
		// use this id.
		watchId = getIntent().getLongExtra("intent_watch_id", -1L);
		addButton = (Button) findViewById(R.id.button_time_add);
		buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
		// Visibility is changed only for user type 3; for any other type the layout keeps its XML
		// setting.
		if(WatchDao.getWatchByWatchId(watchId).getUserType()==3)
			buttonLayout.setVisibility(View.VISIBLE);		
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The "intent_watch_add_new" flag marks a new period, whereas onItemClick passes
				// an existing alarm and its position instead.
				Intent intent =new Intent(activityContext, SilencePeriodSettingActivity.class);
				intent.putExtra("intent_watch_add_new", true);
				intent.putExtra("intent_watch_id", watchId);
				startActivity(intent);
				
			}
		});
		initTitleBar();
	}
	
	private void initTitleBar() {
		TitleBarView titleBar = getTitleBar();
		if (titleBar != null) {
			titleBar.setTitle(R.string.text_silence_period);

			titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both lists are emptied before the request, so no old periods show while loading.
		// refreshList does nothing until initList has created an adapter.
		if(alarms!=null)
			alarms.clear();
		WatchApplication.getInstance().getAlarms().clear();
		refreshList();
		requestSilencePeriods();
	}

	/**
	 * The bundle is unused. This runs after every successful response, and each run replaces the
	 * adapter and re-sets the listeners.
	 */
	public void initList(Bundle savedInstanceState) {
		silenceList = (ListView) findViewById(R.id.silence_list);
		adapter = new AlarmAdapter(this, alarms);
		silenceList.setAdapter(adapter);
		silenceList.setVerticalScrollBarEnabled(true);
		silenceList.setOnItemClickListener(this);
		silenceList.setOnCreateContextMenuListener(this);
	}
	
	private void requestSilencePeriods(){
		// The loading dialog is hidden on both the success path and the failure path.
		showLoading(getString(R.string.dlg_msg_requesting_network));
		String token = Prefs.getUserToken(activityContext);
		WatchApi.createWatchService().getLestDisturb(token,
				watchId, new Callback() {

					@Override
					public void success(Object t, Response response) {
						handleResponse((getLestDisturbResponse) t,
								response);

					}

					public void handleResponse(getLestDisturbResponse wcr,
							Response response) {
						hideLoading();
						if (wcr.isFunctionOK()) {
							// Filling the lists before initList means the new adapter starts with
							// the received periods.
							saveAlarms(wcr);
							initList(null);
							System.out.println("--------------watchId--------------"+watchId);
						} else {
							TokenErrorHandler.handleErrorCode(
									SilencePeriodActivity.this,
									wcr.getResultCode());
							ToastUtils.showToast(activityContext, wcr.getResultMsg());
						}

					}

					@Override
					public void failure(final RetrofitError error) {
						hideLoading();
						RetrofitError.Kind kind = error.getKind();
						System.out.println("------------------error----------"+error.getMessage());
						ToastUtils.showToast(activityContext, getString(R.string.server_error_DEFAULT)+"error code:"+kind.ordinal());
						

					}
				});
	}
	
	/**
	 * Both branches hand the adapter a list and notify it. When alarmsChanged reports a
	 * difference, the application-wide list is displayed; otherwise the local one is.
	 */
	public void refreshList() {
		if (adapter != null) {
			if (alarmsChanged()) {
				List<Alarm> alarms = WatchApplication.getInstance()
						.getAlarms();
				adapter.setAlarms(alarms);
				adapter.notifyDataSetChanged();
			} else {
				adapter.setAlarms(alarms);
				adapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Each server entry becomes two distinct Alarm objects, one in each list, so a change made to
	 * an object in one list does not alter the other. For example, a response with two periods
	 * gives two alarms in each list. Any exception is printed and swallowed.
	 */
	private void saveAlarms(final getLestDisturbResponse wcr){
		try{
		if(wcr!=null&&wcr.getLestDisturbHourList()!=null){
			alarms.clear();//文本显示的布局
			WatchApplication.getInstance().getAlarms()
			.clear();//存储数据的
			for(int i=0;i<wcr.getLestDisturbHourList().size();i++){
				Alarm alarm = new Alarm();
				alarm.setDays(wcr.getDays(i));
				alarm.setStart(wcr.getStart(i));
				alarm.setEnd(wcr.getEnd(i));
				alarms.add(alarm);
				alarm = new Alarm();
				alarm.setDays(wcr.getDays(i));
				alarm.setStart(wcr.getStart(i));
				alarm.setEnd(wcr.getEnd(i));
				WatchApplication.getInstance().getAlarms().add(alarm);
			}
		}
			// The raw "[]" value from the server means no periods are set, and this shows a toast
			// saying so.
			if(wcr.getlestDisturbHour().equals("[]"))
				ToastUtils.showToast(activityContext, getString(R.string.no_settings));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Compares the application-wide list with the local one. It returns true when exactly one of
	 * them is null, false when both are null, and true when their sizes differ. Otherwise it
	 * compares start, end and days entry by entry, skipping any field that is null on the
	 * application side. For example, equal sizes with one entry differing only in its end time
	 * gives true.
	 */
	private boolean alarmsChanged() {
		List<Alarm> alarms = WatchApplication.getInstance().getAlarms();
		if (alarms == null && this.alarms != null
				|| alarms != null && this.alarms == null) {
			return true;
		}
		if (alarms == null && this. alarms == null) {
			return false;
		}			
		if (this.alarms.size() != alarms.size())
			return true;
		try{
		for (int i = 0; i < this.alarms.size(); i++) {
			if (alarms.get(i).getStart()!=null&&!alarms.get(i).getStart().equals(this.alarms.get(i).getStart())) {
				return true;
			}
			if (alarms.get(i).getEnd()!=null&&!alarms.get(i).getEnd().equals(this.alarms.get(i).getEnd())) {
				return true;
			}
			if (alarms.get(i).getDays()!=null&&!alarms.get(i).getDays().equals(this.alarms.get(i).getDays())) {
				return true;
			}
		}
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// The position is checked against the application-wide list, and a copy is sent whose id
		// equals the position, so the edit screen gets a separate object.
		List<Alarm> alarmstemp = WatchApplication.getInstance().getAlarms();
		if(pos<alarmstemp.size()){
			Alarm temp = new Alarm();
			temp.setDays(alarmstemp.get(pos).getDays());	
			temp.setStart(alarmstemp.get(pos).getStart());
			temp.setEnd(alarmstemp.get(pos).getEnd());
			temp.setId(pos);
			Intent intent = new Intent(activityContext, SilencePeriodSettingActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("com.dorrinex.android.kidswatch.alarm_ser_key", temp);
			intent.putExtra("com.dorrinex.android.kidswatch.alarm_position_key",pos);
			intent.putExtras(mBundle);
			intent.putExtra("intent_watch_id", watchId);
			startActivity(intent);
		}
	}
	
	/**
	 * Holds a reference to whichever list it was given last; setAlarms swaps that reference and
	 * notifies the list view.
	 */
	public class AlarmAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		private List<Alarm> alarms;
		
		public AlarmAdapter(Context context,List<Alarm> alarms){
			inflater = LayoutInflater.from(context);
			this.alarms = alarms;
			
		}
		
		@Override
		public int getCount() {
			
			return alarms.size();
		}
		
		public void setAlarms(List<Alarm> alarms){
			this.alarms = alarms;
			this.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are looked up only when a row is first inflated; a recycled row reuses the
			// holder stored in its tag.
			AlarmViewHolder holder = null;
			Alarm alarm = alarms.get(position);
			if(convertView == null){
				holder = new AlarmViewHolder();
				convertView = inflater.inflate(R.layout.silence_list_item, parent,false);
				holder.startTimeView = (TextView) convertView.findViewById(R.id.timeDisplay_start);
				holder.endTimeView = (TextView) convertView.findViewById(R.id.timeDisplay_end);
				holder.daysOfWeekView = (TextView) convertView.findViewById(R.id.daysOfWeek);
				convertView.setTag(holder);
			}else {
				holder = (AlarmViewHolder) convertView.getTag();
			}

			holder.startTimeView.setText(Alarm.timeFormat(alarm.getStart()));
			holder.endTimeView.setText(Alarm.timeFormat(alarm.getEnd()));
			// Day names are built through Alarm.getDaysOfWeek using the activity context.
			String daysOfWeek = Alarm.getDaysOfWeek(activityContext,alarm.getDays());
			holder.daysOfWeekView.setText(daysOfWeek);

			return convertView;
		}
		
	}
	
	/**
	 * Caches the three text views of one list row so getView can skip findViewById on recycled
	 * rows.
	 */
	public final class AlarmViewHolder {
		public TextView daysOfWeekView;
		public TextView startTimeView;
		public TextView endTimeView;
	}

}
