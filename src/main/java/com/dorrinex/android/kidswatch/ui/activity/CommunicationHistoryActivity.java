/*
 * Shows a watch's call and message records as a timeline, grouped by day in an expandable list.
 * Each resume clears the local CommuHistory store and the paging query, then fetches page 0 of 50
 * records from the watch service. Fetched records are upserted into the local database, and the
 * timeline is rebuilt from the database rather than from the response. TimelineAdapter reads the
 * timelineDays list that buildTimeline refills. Pulling past the end of the list fetches the page
 * the query currently holds. The delete icon, after confirmation, deletes the records on the
 * server and clears the local store before rebuilding.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.helper.TokenErrorHandler;
import com.dorrinex.android.kidswatch.server.bean.AccountRecordsBeen;
import com.dorrinex.android.kidswatch.server.bean.VoidResponse;
import com.dorrinex.android.kidswatch.server.bean.getWatchCommuRecordResponse;
import com.dorrinex.android.kidswatch.server.database.CommuHistory;
import com.dorrinex.android.kidswatch.server.database.CommuHistoryDao;
import com.dorrinex.android.kidswatch.ui.activity.base.xBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.dorrinex.android.kidswatch.ui.activity.util.ToastUtils;

import org.datetime.core.TimeDay;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.RetrofitError.Kind;
import retrofit.client.Response;

/**
 * 通讯历史记录界面
 * 
 */
public class CommunicationHistoryActivity extends xBaseFragmentActivity{

	// /////////////////////////////////////////////////////////////////////////////
	// definitions
	// /////////////////////////////////////////////////////////////////////////////
	
	public static String RESULT_ITEM_CHILD_ID = "result_item_child_id";
	
	/**
	 * A group row holding a date string in "MM.dd/yyyy" form and the events of that day, built by
	 * buildTimeline or addWelcomeItem.
	 */
	private class TimelineDay {

		private String date;
		private List<TimelineEvent> events;

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public List<TimelineEvent> getEvents() {
			return events;
		}

		public void setEvents(List<TimelineEvent> events) {
			this.events = events;
		}

	}

	/**
	 * A child row. Its time starts as the current "HH:mm" when it is created and is overwritten by
	 * setTime in both places that build events.
	 */
	private class TimelineEvent {
		
		private int type;
		private String summary;
		private String time = new TimeDay().format("HH:mm");
		private String title;
		private String extra;

		/**
		 * Types 1 to 4 pick callIconResIds[type - 1]; any other type, including 0 from the welcome
		 * item, gets the first entry. For example, type 3 gives index 2, R.drawable.call_sms.
		 */
		public int getIconRes() {
			int res;
			switch (type) {
			case 1:
			case 2:
			case 3:
			case 4:
				res = callIconResIds[type - 1];
				break;
			default:
				res = callIconResIds[0];
			}
			return res;
		}
		
		public String getSummary() {
			return summary;
		}

		public String getTitle() {
			return title;
		}

		public void setSummary(String summary) {
			this.summary = summary;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setExtra(String extra) {
			this.extra = extra;
		}

		public void setType(int type) {
			this.type = type;
		}

		public TimelineEvent() {
			
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

	}

	// ///////////////////////////////////////////////////////////////////////////
	// members
	// ///////////////////////////////////////////////////////////////////////////
	private Context context;

	/**
	 * Read from the intent in onCreate (-1 when the extra is missing) and sent with every fetch
	 * and delete.
	 */
	private long watchId = 0;

	private String className = getClass().getSimpleName();

	/**
	 * One list instance is reused throughout: buildTimeline clears and refills it, and refreshList
	 * hands the same reference to the adapter.
	 */
	private List<TimelineDay> timelineDays;

	private ExpandableListView listView;
	/**
	 * The server's total count from the last successful fetch; clearRecords sets it to 0. The
	 * delete icon opens its dialog only while this is positive.
	 */
	private int totalCount;

	private TimelineAdapter adapter;
	
	private PullToRefreshExpandableListView pullRefreshList;

	/**
	 * Paging state for fetches; when it is null, the next refreshRecords starts again at page 0.
	 */
	private AccountRecordsBeen recordsQuery;
	
/**
 * The order must match the type codes, because getIconRes indexes this array with type - 1.
 */
private static final int [] callIconResIds = { R.drawable.call_out, R.drawable.call_in, R.drawable.call_sms, R.drawable.call_reject };
	

	// /////////////////////////////////////////////////////////////////////////////
	// overrides
	// /////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.communication_history);
		
		// Kept so that the Retrofit callbacks can read the token and show toasts.
		context = this;		
		watchId = getIntent().getLongExtra("intent_watch_id", -1);
		// Builds the list from whatever the local store holds; onResume then clears the store and
		// fetches again.
		initListView(); // bind list event

	}

	/**
	 * Called at the end of every buildTimeline, so the delete icon's listener is set again after
	 * each rebuild.
	 */
	private void initTitleBar() {
		TitleBarView titleBar = getTitleBar();
		if (titleBar != null) {
			titleBar.setTitle(R.string.text_communication_history);
			titleBar.setRightIcon(R.drawable.delete, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(totalCount > 0)
					{
					// After clearRecords, totalCount stays 0 until a fetch succeeds, so taps on
					// the icon do nothing in that window.
					showConfirmDialog(getString(R.string.delete),
							getString(R.string.delete_communication_history));
					}
				}
			});
		} else {
			titleBar.setRightIcon(0, null);
		}
	}

	/**
	 * The positive button deletes all records of the current watchId on the server; the negative
	 * button only closes the dialog.
	 */
	protected void showConfirmDialog(String title, String message) {

		new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(title).setMessage(message)
				.setPositiveButton(R.string.label_btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						deleteRecord(watchId);
					}
					
				}).setNegativeButton(R.string.label_btn_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	
	/**
	 * Dropping the query makes the next refreshRecords start from page 0; the DAO's data and the
	 * total count are reset together with it.
	 */
	private void clearRecords() {
		if (recordsQuery != null) {
			recordsQuery = null;
		}
		
		CommuHistoryDao.clearData();
		totalCount = 0;
	}
	
	/**
	 * The third argument sent to the service is null, the same as in the fetch call.
	 */
	private void deleteRecord(long watchId)
	{
		String token = Prefs.getUserToken(context);
		WatchApi.createWatchService().delWatchCommuRecord(token, watchId,null, new Callback<VoidResponse>() {

			@Override
			public void success(VoidResponse response, Response responseBody) {
				handleDeleteResponse(response,responseBody);  
				
			}
			
			private void handleDeleteResponse(VoidResponse response, Response responseBody) {
				// On success the local store is cleared and the list rebuilt from it; if the store
				// is empty, buildTimeline shows the welcome item.
				if (response.isFunctionOK()) {
					ToastUtils.showToast(context, getString(R.string.delete_success));
					clearRecords();
					refreshList();
					
				} else {
					// The result code goes to TokenErrorHandler before the server's message is
					// shown.
					TokenErrorHandler.handleErrorCode(CommunicationHistoryActivity.this, response.getResultCode());
					ToastUtils.showToast(context, response.getResultMsg());
				}
		
			}

			@Override
			public void failure(RetrofitError error) {
				Kind kind = error.getKind();
				ToastUtils.showToast(context, getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());
		
				
			}
		});
		
		
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		// Makes later getIntent calls return the newest intent.
		setIntent(intent);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();
		// The local cache and the paging are reset on every resume, so the list holds only pages
		// fetched since then, starting again from the first.
		clearRecords();
		refreshRecords(false);

	}

	/**
	 * Creates a page-0, size-50 query only when none exists; otherwise it reuses the query whose
	 * page updatePaging may have moved on.
	 */
	public void refreshRecords(boolean isAppend) {
		if (recordsQuery == null) {
			recordsQuery = new AccountRecordsBeen();
			recordsQuery.pageNo = 0;
			recordsQuery.pageSize = 50;
		}

		fetchRecords(recordsQuery);
	}

	/*
	 * load one page of communication records
	 */
	private void fetchRecords(final AccountRecordsBeen query) {

		int pageNo = query.pageNo;  // only pageNo
		// 获取 token 
		String token = Prefs.getUserToken(context);
		
		// Asks for the query's page size (50) of the page held in the query.
		WatchApi.createWatchService().getWatchCommuRecord(token , watchId, null, pageNo, query.pageSize, new Callback<getWatchCommuRecordResponse>() {  // by watchId
			
			@Override
			public void success(getWatchCommuRecordResponse response, Response responseBody) {
				handleFetchResponse(response, responseBody);
			}

			// The order matters: updatePaging reads the counts, saveRecords writes the rows, then
			// refreshList rebuilds from the database so the new rows appear.
			private void handleFetchResponse(getWatchCommuRecordResponse response, Response responseBody) {
				if (response.isFunctionOK()) {
					updatePaging(response);
					saveRecords(response);
					refreshList();
				} else {
					TokenErrorHandler.handleErrorCode(CommunicationHistoryActivity.this, response.getResultCode());
					ToastUtils.showToast(context, response.getResultMsg());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Kind kind = error.getKind();
				ToastUtils.showToast(context, getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());
			}
		});
	}

	/**
	 * Calls addPage only when the total covers the current page and this page came back full. For
	 * example, with a total of 120, pageNo 0 and 50 rows returned, both checks pass (120 ≥ 50, 50
	 * ≥ 50). With pageNo 2, 120 ≥ 150 fails and the query is left as it is, so a later pull
	 * fetches the same page again.
	 */
	private void updatePaging(getWatchCommuRecordResponse response) {
		if (response == null) {
			return;
		}
		int limit = response.getTotalCount();
		
		
		totalCount = response.getTotalCount();
		if ( (limit > 0) && (limit >= (recordsQuery.pageNo + 1) * recordsQuery.pageSize) &&
				(response.getDataItemList().size() >= recordsQuery.pageSize) ) {
			recordsQuery.addPage();
		}
	}

	public void initListView() {

		pullRefreshList = (PullToRefreshExpandableListView) findViewById(R.id.pull_refresh_expandable_list);
		// Refresh is started only by pulling past the end of the list, which runs LoadTask.
		pullRefreshList.setMode(Mode.PULL_FROM_END);
		// Set a listener to be invoked when the list should be refreshed.
		pullRefreshList.setOnRefreshListener(new OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// Do work to refresh the list here.
				new LoadTask().execute();
			}
		});

		setupList(pullRefreshList.getRefreshableView());
	}

	/**
	 * Upserts every returned record inside one ActiveAndroid transaction. endTransaction runs in
	 * finally, so if any save throws, setTransactionSuccessful is skipped and the rows saved in
	 * this loop are not committed.
	 */
	private void saveRecords(getWatchCommuRecordResponse response){
		
		// group the database operations in one transaction
		ActiveAndroid.beginTransaction();
		try {
			// save data
			CommuHistory item ;
			if (response != null && response.getDataItemList() != null) {
				for (int i = 0; i < response.getDataItemList().size(); i++){
					// Looks up an existing row by commu id and updates it in place, so fetching
					// the same page again does not duplicate rows.
					item = CommuHistoryDao.getCommuHistoryBycommuId(response.getDataItemId(i));
					if(item != null){
						item.setCommuId(response.getDataItemId(i));
						item.setTitle(response.getDataItemTitle(i));
						item.setSummary(response.getDataItemSummary(i));
						item.setCommuType(response.getDataItemCommuType(i));
						item.setOpTime(response.getDataItemOpTime(i));
						// update
						item.save();
					}
					else{
					item = new CommuHistory();
						item.setCommuId(response.getDataItemId(i));
						item.setTitle(response.getDataItemTitle(i));
						item.setSummary(response.getDataItemSummary(i));
						item.setCommuType(response.getDataItemCommuType(i));
						item.setOpTime(response.getDataItemOpTime(i));
						// create
						item.save();
				}
			}
			}
			
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}
	
	public void setupList(ExpandableListView listView) {

		this.listView = listView;

		// The timeline must be built before the adapter is created, because the adapter copies
		// each day's event list in its constructor.
		buildTimeline();

		adapter = new TimelineAdapter(context, timelineDays);
		this.listView.setAdapter(adapter);
		this.listView.setGroupIndicator(null);
		this.listView.setDivider(null);
		int groupCount = this.listView.getCount() - 1;
		for (int i = 0; i < groupCount; i++) {
			this.listView.expandGroup(i);
		}
		// Returning true consumes group clicks, so tapping a day header never collapses it.
		this.listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		// Returning false leaves child clicks unconsumed.
		this.listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				TimelineAdapter.ChildHolder holder = (TimelineAdapter.ChildHolder) v.getTag();
				return false;
			}
		});

		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * The adapter re-reads each group's events in setGroups. Every group is expanded again
	 * afterwards because the groups have just been rebuilt.
	 */
	public void refreshList() {
		buildTimeline();
		adapter.setGroups(timelineDays);
		adapter.notifyDataSetChanged();
		for (int i = 0; i < timelineDays.size(); i++) {
			listView.expandGroup(i);
		}
	}

	/**
	 * Rebuilds timelineDays from the local store: one group per day from getTimeLineDays, with
	 * that day's records as events.
	 */
	private void buildTimeline() {
		if (timelineDays == null) {
			timelineDays = new ArrayList<TimelineDay>();
		} else {
			timelineDays.clear();
		}

		List<TimeDay> days = CommuHistoryDao.getTimeLineDays();
		List<CommuHistory> items = null;
		List<List<CommuHistory>> itemsList = new ArrayList<List<CommuHistory>>();
		List<String> dateNames = new ArrayList<String>();

		for (int i = 0; i < days.size(); i++) {
			TimeDay day = days.get(i);
			
			// This "MM.dd/yyyy" string is also what getGroupView compares with today's date and
			// splits at "/".
			dateNames.add(day.format("MM.dd/yyyy"));
			
			   items = CommuHistoryDao.getTimeLineEventsByDay(day);
	        itemsList.add(items);
	       
		}


				
		for (int i = 0; i < dateNames.size(); i++) {
			TimelineDay timelineDay;
			timelineDay = new TimelineDay();
			timelineDay.setDate(dateNames.get(i));
			List<TimelineEvent> eventsList = new ArrayList<TimelineEvent>();
			TimelineEvent e = null;
			for (int k = 0; k < itemsList.get(i).size(); k++) {
				e = new TimelineEvent();
				 CommuHistory current=itemsList.get(i).get(k);
				 e.setSummary(current.getSummary());  
				 // A record with opTime ≤ 0 gets an empty time and only its summary; its type
				 // stays 0, so it shows the first icon, and its title stays null.
				 if(current.getOpTime()<=0)
				 e.setTime("");
				 else {
					long time=current.getOpTime();
					 TimeDay timeDay = new TimeDay(time);
					 e.setTime(timeDay.format("HH:mm"));
					 e.setType(current.getCommuType());
					 e.setTitle(current.getTitle());
					 e.setSummary(current.getSummary());
					 e.setExtra("ext");
				 }
				eventsList.add(e);
				
			}

			timelineDay.setEvents(eventsList);
			timelineDays.add(timelineDay);

		}
		
		// With no stored days, the list shows a single welcome group dated now.
		if (dateNames.size() < 1) {
			addWelcomeItem();
		}

       initTitleBar();
	}

	/**
	 * The event's type is 0, so getIconRes falls back to the first icon, and the welcome text
	 * fills both title and summary.
	 */
	private void addWelcomeItem() {
		TimelineDay timelineDay;
		timelineDay = new TimelineDay();
		TimeDay now = new TimeDay();
		timelineDay.setDate(now.format("MM.dd/yyyy"));
		List<TimelineEvent> eventsList = new ArrayList<TimelineEvent>();
		TimelineEvent e = null;

		e = new TimelineEvent();
		e.setTime(now.format("HH:mm"));
		e.setType(0); // no type
		e.setTitle(getResources().getString(R.string.text_timeline_welcome));
		e.setSummary(getResources().getString(R.string.text_timeline_welcome));
		e.setExtra("");
		eventsList.add(e);

		timelineDay.setEvents(eventsList);
		timelineDays.add(timelineDay);
	}

	// /////////////////////////////////////////////////////////////////////////////
	// sub classes
	// /////////////////////////////////////////////////////////////////////////////
	private class GroupHolder {
		TextView dateView;
	}

	/**
	 * Group i is groups.get(i), and its children are childrenData.get(i). Both lists are filled
	 * together in the constructor and in setGroups, so their indices line up.
	 */
	private class TimelineAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childAt(groupPosition, childPosition);
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupAt(groupPosition);
		}

		public class ChildHolder {
			public TextView timeView;
			public TextView userView;
			public TextView eventView;
			public TextView eventDetailView;
			public ImageView typeIcon;
			// for vertical lines
			public View lineTop;
			public View lineBottom;
		}

		private LayoutInflater inflater = null;
		private ArrayList<List<TimelineEvent>> childrenData = new ArrayList<List<TimelineEvent>>();
		private List<TimelineDay> groups;

		private Context context;

		public TimelineAdapter(Context context, List<TimelineDay> data) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
			groups = data;
			for (int i = 0; i < data.size(); i++) {
				childrenData.add(data.get(i).getEvents());
			}
		}

		public void setGroups(List<TimelineDay> data) {
			groups = data;
			childrenData.clear();
			for (int i = 0; i < data.size(); i++) {
				childrenData.add(data.get(i).getEvents());
			}
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		/**
		 * A day whose event list is null counts as having no children.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			return childrenData.get(groupPosition) == null ? 0 : childrenData
					.get(groupPosition).size();
		}

		public TimelineDay groupAt(int groupPosition) {
			return groups.get(groupPosition);
		}

		public TimelineEvent childAt(int groupPosition, int childPosition) {

			TimelineEvent event = this.childrenData.get(groupPosition).get(
					childPosition);
			return event;
		}

		/**
		 * Ids are plain positions and hasStableIds returns false, so ids can change when the list
		 * is rebuilt.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * A new holder is made and the date view is looked up again on each call, even when the
		 * row is recycled.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			GroupHolder holder = new GroupHolder();
			View view = convertView;
			if (convertView != null) {
				view = convertView;
			} else {

				view = inflater.inflate(R.layout.timeline_group_item, null);
			}

			// date
			holder.dateView = (TextView) view
					.findViewById(R.id.group_date_name);

			TimelineEvent event = childAt(groupPosition, 0);
			String today = (new TimeDay()).format("MM.dd/yyyy");
			String eventDay = groups.get(groupPosition).getDate();
			String name;
			// Today's group is labelled with text_today; any other group shows the part of its
			// date before "/", that is "MM.dd".
			if (today.equals(eventDay)) {
				name = context.getResources().getString(R.string.text_today);
			} else {
				name = eventDay.split("/")[0];
			}
			holder.dateView.setText(name);

			return view;
		}

		/**
		 * A recycled row reuses the holder stored in its tag; a new row is inflated and its holder
		 * filled, and the holder is stored in the tag at the end.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			TimelineAdapter.ChildHolder holder = null;
			TimelineEvent event = childAt(groupPosition, childPosition);

			View view = convertView;
			if (convertView != null) {
				holder = (ChildHolder) convertView.getTag();
				view = convertView;
			} else {

				holder = new TimelineAdapter.ChildHolder();
				view = inflater.inflate(R.layout.timeline_commuhistory_child_item, null);
				holder.userView = (TextView) view
						.findViewById(R.id.child_item_user);
				holder.timeView = (TextView) view
						.findViewById(R.id.child_item_time);
				
				holder.eventView = (TextView) view
						.findViewById(R.id.tv_event);
				holder.eventDetailView = (TextView) view
						.findViewById(R.id.tv_event_detail);
				
				holder.typeIcon = (ImageView) view.findViewById(R.id.type_icon);
				holder.lineTop = view.findViewById(R.id.type_line_top);
				holder.lineBottom = view.findViewById(R.id.type_line_bottom);
			}
			// children view layout
			holder.timeView.setText(event.getTime());
			
			holder.userView.setText(event.getTitle());
			
			holder.eventDetailView.setText(event.getSummary());
			holder.eventDetailView.setVisibility(View.VISIBLE);
			// set type icon
			holder.typeIcon.setImageResource(event.getIconRes());

			String desc = event.getTitle(); 
			
			holder.eventView.setText(  desc );
			view.setBackgroundResource(R.drawable.timeline_list_item_selector);

			// Only the first row of the first group hides the top connector line; a recycled row
			// shows it again.
			holder.lineTop.setVisibility(groupPosition == 0 && childPosition == 0 ? View.INVISIBLE : View.VISIBLE);

			// The event is kept on eventView, and the holder on the row, which the child click
			// listener reads back.
			holder.eventView.setTag(event);
			view.setTag(holder);

			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Runs on each pull-to-refresh. refreshRecords only starts the Retrofit call, whose callback
	 * handles the result. The task then waits a fixed 2 seconds before onPostExecute stops the
	 * refresh indicator, whether or not the fetch has finished.
	 */
	private class LoadTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {

			refreshRecords(false);

			// Simulates a background job.
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}

			return new String[] { "Child One", "Child Two", "Child Three" };
		}

		@Override
		protected void onPostExecute(String[] e) {
			// Must run on the UI thread, which onPostExecute does, to end the pull-to-refresh
			// animation.
			pullRefreshList.onRefreshComplete();
			super.onPostExecute(e);
		}
	}
}
