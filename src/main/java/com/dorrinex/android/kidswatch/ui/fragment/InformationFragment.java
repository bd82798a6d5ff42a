/*
 * Shows watch notifications as a timeline grouped by day. Pages of notifications are fetched from
 * the watch service, inserted or updated in the local ActiveAndroid table, and then read back from
 * that table, grouped by day, into an expandable list. onResume and the local
 * "action_update_information_notification" broadcast reload from page 0, while pulling from the
 * end of the list asks for the next page. Each successful reply updates totalCount, broadcasts it,
 * moves the shared accountRecords page forward when more rows exist, saves the items and rebuilds
 * the adapter's groups. The list is rebuilt from what the database returns, not from the reply
 * itself.
 */
package com.dorrinex.android.kidswatch.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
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
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.helper.TokenErrorHandler;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.dorrinex.android.kidswatch.ui.activity.util.ToastUtils;
import com.dorrinex.android.kidswatch.server.bean.AccountRecordsBeen;
import com.dorrinex.android.kidswatch.server.bean.getNotificationsResponse;
import com.dorrinex.android.kidswatch.server.database.Notification;
import com.dorrinex.android.kidswatch.server.database.NotificationDao;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 主页面， 消息界面
 */
public class InformationFragment extends DorrinexFragment {
	/**
	 * Icons indexed by a notification's type minus one. TimelineEvent.getIconResId clamps the type
	 * to 1..4 first, so type 2 maps to message_sos and any type above 4 maps to message_batt.
	 */
	private static final int[] MESSAGE_ICONS = new int[]{
			R.drawable.message_call,
			R.drawable.message_sos,
			R.drawable.message_fence,
			R.drawable.message_batt
	};
	/**
	 * Set once from getActivity in onCreateView and then reused for toasts, the total broadcast
	 * and the adapter's inflater.
	 */
	private  Context context;
	private LocalBroadcastReceiver receiver;
	private LocalBroadcastManager broadcastManager;
	private IntentFilter intentFilter;
	View rootView;
	private List<TimelineGroup> timelineGroups;
	private TimelineAdapter adapter;
	private ExpandableListView listView;
	/**
	 * Paging state shared by loadData, requestNotifications and appendNextPageIfMore; it is
	 * replaced by a new object at page 0 whenever a reload starts from the top.
	 */
	private AccountRecordsBeen accountRecords;
	private PullToRefreshExpandableListView pullRefreshList;
	/**
	 * Total notification count last reported by the server, sent out again by sendTotalBroadcast
	 * after each successful reply.
	 */
	public int totalCount;

	public static InformationFragment newInstance() {
		InformationFragment fragment = new InformationFragment();

		return fragment;
	}

	public InformationFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as
		// the fragment instance and not just its view.
		registerReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_information, container, false);
		pullRefreshList = (PullToRefreshExpandableListView) rootView.findViewById(R.id.pull_refresh_expandable_list);
		// Keeps the first context it gets, so a recreated view reuses the activity captured
		// earlier.
		if (context == null) {
			context = getActivity();
		}
		setupRefreshList(rootView, inflater);
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to the foreground reloads from page 0 (false), dropping any page reached by
		// pull-to-refresh.
		loadData(false);
		System.out.println("------------getTimeLineInfo----------------");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver();
	}

	private void registerReceiver() {
		intentFilter = new IntentFilter("action_update_information_notification");
		receiver = new LocalBroadcastReceiver();
		// A LocalBroadcastManager receiver only hears broadcasts sent through the same in-process
		// manager, not system-wide ones.
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		broadcastManager.registerReceiver(receiver, intentFilter);
	}

	private void unregisterReceiver() {
		// Guards against onDestroy running when registerReceiver never assigned these fields.
		if (broadcastManager != null && receiver != null) {
			broadcastManager.unregisterReceiver(receiver);
		}
	}

	public void loadData(boolean bNextPage) {
		// Starts again at the first page unless the next page is asked for, which keeps the page
		// reached by appendNextPageIfMore.
		if (accountRecords == null || !bNextPage) {
			accountRecords = new AccountRecordsBeen();
			accountRecords.pageNo = 0;
		}

		requestNotifications(accountRecords);
	}

	private void requestNotifications(AccountRecordsBeen been) {
		// The account id passed to the service is fixed at 0 here.
		Integer acountId = 0;
		int pageNo = been.pageNo;
		// The token comes from saved preferences; when the server rejects it, the error path hands
		// the result code to TokenErrorHandler.
		String token = Prefs.getUserToken(context);
		// Always requests account 0, a page of been.pageSize items.
		WatchApi.createWatchService().getNotifications(token, acountId, pageNo, been.pageSize, new Callback<getNotificationsResponse>() {
					@Override
					public void success(getNotificationsResponse getNotificationsResponse, Response response) {

						handleResponse(getNotificationsResponse, response);
					}

					public void handleResponse(getNotificationsResponse response, Response rawResponse) {
						// The order of the success steps matters: the page is advanced before the
						// save, and refreshAdapter must run last so the rebuilt groups include the
						// rows just saved.
						boolean ok = response.isFunctionOK();
						if (ok) {
							InformationFragment.this.totalCount = response.getTotalCount();
							InformationFragment.this.sendTotalBroadcast();
							InformationFragment.this.appendNextPageIfMore(response);
							InformationFragment.this.saveNotifications(response);
							InformationFragment.this.refreshAdapter();
						} else {
							// A reply that arrives but reports failure is passed to
							// TokenErrorHandler by result code, and the server's message is shown
							// as a toast.
							TokenErrorHandler.handleErrorCode(getActivity(), response.getResultCode());
							String errDetail = response.getResultMsg();
							ToastUtils.showToast(context, errDetail);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						// getString needs the fragment to be attached, so a failure that arrives
						// after the fragment is detached is dropped silently.
						if (!isAdded()) {
							return;
						}
						RetrofitError.Kind kind = error.getKind();
						// The shown code is the ordinal of RetrofitError.Kind, so it follows that
						// enum's declaration order rather than any HTTP status.
						String errTitle = getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal();
						ToastUtils.showToast(context, errTitle);
					}
				});
	}


	private void sendTotalBroadcast() {
		Intent i = new Intent();
		// Sent with context.sendBroadcast, a global broadcast, unlike the LocalBroadcastManager
		// used for the update action; only receivers registered for this action string get the
		// "total" extra.
		i.setAction("android.intent.action.get_totalnumber");
		i.putExtra("total", totalCount);
		context.sendBroadcast(i);
	}

	/**
	 * Advances to the next page only when the server reports more rows than the pages read so far
	 * and the last reply was a full page. For example, with a page size of 20 at page 0, a total
	 * of 50 and 20 items returned, the page moves to 1; if only 10 items came back, it stays.
	 */
	private void appendNextPageIfMore(getNotificationsResponse response) {
		if (response != null) {
			int total = response.getTotalCount();
			if (total > 0 &&
					total >= (accountRecords.pageNo + 1) * accountRecords.pageSize
					&& response.getDataItemList().size() >= accountRecords.pageSize) {

				accountRecords.addPage();
			}
		}
	}

	public void setupRefreshList(View view, LayoutInflater inflater) {

		// Looks the view up again from the given root, so this works even when called apart from
		// onCreateView.
		pullRefreshList = (PullToRefreshExpandableListView) view.findViewById(R.id.pull_refresh_expandable_list);
		// Pull from the end only; each pull asks for the next page through RefreshTask.
		pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				new RefreshTask().execute();
			}
		});
		// The inner ExpandableListView carries the adapter and listeners; the pull wrapper only
		// handles the refresh gesture.
		setupListView(pullRefreshList.getRefreshableView());
	}

	private void saveNotifications(getNotificationsResponse respData) {
		// All rows of one reply are written in a single transaction. If any save throws,
		// endTransaction runs without setTransactionSuccessful and the whole batch is rolled back.
		ActiveAndroid.beginTransaction();
		try {
			if (respData != null) {
				for (int i = 0; i < respData.getDataItemList().size(); i++) {
					// Upserts by server notification id: an id already stored is overwritten field
					// by field, and an unknown id becomes a new row, so fetching the same page
					// twice adds no duplicates.
					Notification notif = NotificationDao.getNotificationByNotifId(respData.getDataItemId(i));
					if (notif != null) {
						// update
						notif.setContent(respData.getDataItemContent(i));
						notif.setNotifId(respData.getDataItemId(i));
						notif.setTitle(respData.getDataItemTitle(i));
						notif.setNotify_type(respData.getDataItemNotify_type(i));
						notif.setGmt_update(respData.getDataItemGmt_update(i));
						notif.save();
					} else {
						// new create
						Notification newNotif = new Notification();
						newNotif.setContent(respData.getDataItemContent(i));
						newNotif.setNotifId(respData.getDataItemId(i));
						newNotif.setTitle(respData.getDataItemTitle(i));
						newNotif.setNotify_type(respData.getDataItemNotify_type(i));
						newNotif.setGmt_update(respData.getDataItemGmt_update(i));
						newNotif.save();
					}
				}
			}
			// Reached with a null reply as well, which commits an empty transaction.
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	public void setupListView(ExpandableListView listView) {
		this.listView = listView;
		// buildTimeline must run first so timelineGroups is non-null when the adapter copies its
		// per-group event lists.
		buildTimeline();
		this.adapter = new TimelineAdapter(context, timelineGroups);
		this.listView.setAdapter(adapter);
		this.listView.setGroupIndicator(null);
		this.listView.setDivider(null);
		// getCount counts the visible rows, and right after setAdapter every group is collapsed,
		// so this is the group count. The loop expands every group except the last; refreshAdapter
		// later expands all of them.
		int gc = this.listView.getCount();
		for (int i = 0; i < gc - 1; i++) {
			this.listView.expandGroup(i);
		}
		this.listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning false lets the list do its default expand and collapse on a group
				// click.
				return false;
			}
		});
		this.listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView listView, View view, int groupPosition,
										int childPosition, long id) {
				return false;
			}
		});
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView listView, int state) {

				if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// The result of this call is not used.
					InformationFragment.this.listView.getFirstVisiblePosition();
				}
			}


			@Override
			public void onScroll(AbsListView absListView, int i, int i2, int i3) {

			}
		});
	}

	public class LocalBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Matches the filter used in registerReceiver. Any such broadcast reloads from
				// page 0, the same as onResume.
				if (intent.getAction().equals("action_update_information_notification")) {
					InformationFragment.this.loadData(false);
				}
			}
		}
	}

	public void refreshAdapter() {
		// Rebuilds timelineGroups in place from the database. setGroups then rebuilds the
		// adapter's child lists from it, and notifyDataSetChanged must follow so the list re-reads
		// the counts.
		buildTimeline();
		adapter.setGroups(timelineGroups);
		adapter.notifyDataSetChanged();
		for (int i = 0; i < timelineGroups.size(); i++) {
			this.listView.expandGroup(i);
		}
	}

	/**
	 * Runs loadData off the main thread. The request itself completes through the Retrofit
	 * callback, separately from this task.
	 */
	private class RefreshTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// Load the next page, then wait so the refresh indicator stays visible
			InformationFragment.this.loadData(true);
			try {
				// The two-second pause is only so the indicator stays up; it does not wait for the
				// request to finish. An interrupt simply ends the wait early.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return new String[]{"Child One", "Child Two", "Child Three"};
		}

		@Override
		protected void onPostExecute(String[] strings) {
			onDataLoaded(strings);
		}

		protected void onDataLoaded(String[] strings) {
			// Runs on the main thread in onPostExecute, which is required before changing the pull
			// view's refresh state.
			pullRefreshList.onRefreshComplete();

			super.onPostExecute(strings);
		}
	}

	// expandlistview
	private class TimelineAdapter extends BaseExpandableListAdapter {

		private LayoutInflater inflater = null;

		private List<TimelineGroup> groups;
		/**
		 * One entry per group, holding the same list object returned by that group's getEvents, in
		 * group order. It must be rebuilt whenever groups changes, which setGroups does.
		 */
		private ArrayList<List<TimelineEvent>> childrenByGroup;
		private Context context;

		public TimelineAdapter(Context c, List<TimelineGroup> groups) {
			this.childrenByGroup = new ArrayList<List<TimelineEvent>>();
			// The system inflater, used for both row layouts.
			this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = c;
			this.groups = groups;
			for (int i = 0; i < groups.size(); i++) {
				childrenByGroup.add(groups.get(i).getEvents());
			}
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getChildItem(groupPosition, childPosition);
		}

		@Override
		public Object getGroup(int groupPosition) {
			return getGroupItem(groupPosition);
		}

		public void setGroups(List<TimelineGroup> groups) {
			this.groups = groups;
			childrenByGroup.clear();
			for (int i = 0; i < groups.size(); i++) {
				childrenByGroup.add(groups.get(i).getEvents());
			}
		}

		@Override
		public int getGroupCount() {
			return this.groups.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A group whose events list was never set counts as having no children instead of
			// throwing.
			return (childrenByGroup.get(groupPosition) == null) ? 0 : childrenByGroup.get(groupPosition).size();
		}

		public TimelineGroup getGroupItem(int groupPosition) {
			return groups.get(groupPosition);
		}

		public TimelineEvent getChildItem(int groupPosition, int childPosition) {
			return childrenByGroup.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int i) {
			return i;
		}

		@Override
		public long getChildId(int i, int j) {
			// Ids are only positions within the group, so hasStableIds reports false.
			return j;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// A new holder is made on every call and never stored as a tag; the date view is
			// looked up each time.
			GroupViewHolder holder = new GroupViewHolder();
			View rowView = convertView;
			if (rowView == null) {
				rowView = inflater.inflate(R.layout.timeline_group_item, null);
			}
			holder.dateText = (TextView) rowView.findViewById(R.id.group_date_name);
			// Reads the group's first child without using the result; this needs the group to have
			// at least one event.
			getChildItem(groupPosition, 0);
			org.datetime.core.TimeDay today = new org.datetime.core.TimeDay();
			String todayStr = today.format("MM.dd/yyyy");
			String date = groups.get(groupPosition).getDate();
			String dateStr;
			// Group labels use the "MM.dd/yyyy" pattern from buildTimeline. A label equal to
			// today's formatted string shows the localized "today" text; any other label keeps
			// only the part before "/", so "MM.dd/yyyy" shows as "MM.dd".
			if (todayStr.equals(date)) {
				dateStr = this.context.getResources().getString(R.string.text_today);
			} else {
				dateStr = date.split("/")[0];
			}
			holder.dateText.setText(dateStr);
			return rowView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
			TimelineEvent event = getChildItem(groupPosition, childPosition);
			ViewHolder holder;
			View rowView;
			/*定义了ViewHolder用来显示当前行的视图的对象
			 * 使用view的tag属性更加具体的说是使用view的getTag()和setTag来保存和获得当前行的控件对象
			 * 可以避免多次执行耗费资源的findViewById()方法
			 * 这里也可以使用find view by id的方法每次都先获取当前行的控件对象，而不使用 view的tag
			 * （其实，当然，如果不使用holder也是可以的，这样做只是为了提高listview的效率）
			 * */
			if (view != null) {
				rowView = view;
				// A recycled row carries its holder in its tag (set at the end of this method), so
				// the child views are not looked up again.
				holder = (ViewHolder) view.getTag();
			} else {
				holder = new ViewHolder();
				rowView = inflater.inflate(R.layout.timeline_child_item, null);
				holder.userText = (TextView) rowView.findViewById(R.id.child_item_user);
				holder.timeText = (TextView) rowView.findViewById(R.id.child_item_time);
				holder.eventText = (TextView) rowView.findViewById(R.id.tv_event);
				holder.detailText = (TextView) rowView.findViewById(R.id.tv_event_detail);
				holder.typeIcon = (ImageView) rowView.findViewById(R.id.type_icon);
				holder.topLine = rowView.findViewById(R.id.type_line_top);
				holder.bottomLine = rowView.findViewById(R.id.type_line_bottom);
			}
			holder.timeText.setText(event.getTime());
			holder.userText.setText(event.getTitle());
			holder.detailText.setText(event.getContent());
			// The icon comes from the clamped type, so an event whose type was never set (0) shows
			// message_call.
			holder.typeIcon.setImageResource(event.getIconResId());
			String eventLine = "";

			// Takes the last two and last six characters of the content, or the whole content if
			// it is shorter. For example, "ab" gives "ab" for both.
			String lastTwo = event.getContent().substring(Math.max(0, event.getContent().length() - 2), event.getContent().length());
			String lastSix = event.getContent().substring(Math.max(0, event.getContent().length() - 6), event.getContent().length());

			Log.e("bbbbbbbb", "lastTwo=" + lastTwo + "lastSix=" + lastSix);
			// When the content ends with "[]" or with the bracketed six-character marker, the
			// event line shows the title instead of the content; otherwise it shows the content.
			if (lastTwo.equals("[]")
					||
					lastSix.equals("[未知位置]")) {
				eventLine = event.getTitle();
			} else {
				eventLine = event.getContent();
			}
			holder.eventText.setText(eventLine);
			rowView.setBackgroundResource(R.drawable.timeline_list_item_selector);

			// Only the first child of the first group hides its upper connector line, so the
			// timeline line starts at the top row.
			if (groupPosition == 0 && childPosition == 0) {
				holder.topLine.setVisibility(View.INVISIBLE);
			} else {
				holder.topLine.setVisibility(View.VISIBLE);
			}
			holder.eventText.setTag(event);
			rowView.setTag(holder);
			return rowView;
		}

		@Override
		public boolean isChildSelectable(int i, int j) {
			return true;
		}

		/*定义了一个ViewHolder类，作为当前行控件的容器*/
		public class ViewHolder {
			public TextView userText;
			public TextView eventText;
			public TextView detailText;
			public TextView timeText;
			public View topLine;
			public View bottomLine;
			public ImageView typeIcon;
		}

		private class GroupViewHolder {
			TextView dateText;
		}
	}

	private void buildTimeline() {
		// Reuses the same list object when it already exists; the adapter may be holding it, and
		// clear followed by refill keeps that reference valid.
		if (timelineGroups == null) {
			timelineGroups = new ArrayList<TimelineGroup>();
		} else {
			timelineGroups.clear();
		}
		NotificationDao dc = new NotificationDao();
		// Days come from NotificationDao in the order it returns them, and the group order follows
		// that order.
		List<org.datetime.core.TimeDay> days = dc.getTimeLineDays();
		List<List<Notification>> dayEvents = new ArrayList<List<Notification>>();
		List<String> dayLabels = new ArrayList<String>();
		for (int i = 0; i < days.size(); i++) {
			org.datetime.core.TimeDay day = days.get(i);
			// This label format is what getGroupView compares with today and splits on "/".
			dayLabels.add(day.format("MM.dd/yyyy"));
			dayEvents.add(NotificationDao.getTimeLineEventsByDay(day));
		}
		for (int i = 0; i < dayLabels.size(); i++) {
			TimelineGroup group = new TimelineGroup();
			group.setDate(dayLabels.get(i));
			List<TimelineEvent> events = new ArrayList<TimelineEvent>();
			for (int k = 0; k < dayEvents.get(i).size(); k++) {
				TimelineEvent event = new TimelineEvent();
				Notification currentEvent = dayEvents.get(i).get(k);
				event.setContent(currentEvent.getContent());
				// Rows with gmt_update of 0 or less get an empty time and only the content; their
				// title stays null and their type stays 0.
				if (currentEvent.getGmt_update() <= 0) {
					//gmt_update 为<=0 不显示时间
					event.setTime("");
				} else {
					long updtaeTime = currentEvent.getGmt_update();
					// gmt_update is passed straight to TimeDay and formatted as HH:mm for the
					// row's time text.
					org.datetime.core.TimeDay time = new org.datetime.core.TimeDay(updtaeTime);
					event.setTime(time.format("HH:mm"));
					event.setIconType(currentEvent.getNotify_type());
					event.setTitle(currentEvent.getTitle());
					event.setContent(currentEvent.getContent());
					event.setExtra("ext");
				}
				events.add(event);
			}
			group.setEvents(events);
			timelineGroups.add(group);
		}
		// With no days in the database, the list still shows a single welcome group instead of
		// being empty.
		if (dayLabels.size() < 1) {
			addWelcomeGroup();
		}
	}

	private void addWelcomeGroup() {
		TimelineGroup group = new TimelineGroup();
		// The welcome group is dated today, so getGroupView labels it with the "today" text.
		org.datetime.core.TimeDay today = new org.datetime.core.TimeDay();
		String datestr = today.format("MM.dd/yyyy");
		group.setDate(datestr);
		List<TimelineEvent> events = new ArrayList<TimelineEvent>();
		TimelineEvent event = new TimelineEvent();
		event.setTime(today.format("HH:mm"));
		event.setIconType(0);
		// getResources needs the fragment to be attached; when it is not, the welcome event keeps
		// null title and content.
		if (isAdded()) {
			event.setTitle(getResources().getString(R.string.text_timeline_welcome));
			event.setContent(getResources().getString(R.string.text_timeline_welcome));
		}
		event.setExtra("");
		events.add(event);
		group.setEvents(events);
		timelineGroups.add(group);
	}

	/**
	 * One day in the timeline: its "MM.dd/yyyy" label and that day's events, in the order
	 * buildTimeline added them.
	 */
	private class TimelineGroup {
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
	 * One timeline row built from a stored notification. iconType picks the icon through
	 * getIconResId, and time is the HH:mm text shown on the row.
	 */
	private class TimelineEvent {
		private int iconType;
		private String content;
		private String title;
		private String time;
		private String extra;

		public TimelineEvent() {
			// Defaults the time to the current HH:mm; buildTimeline and addWelcomeGroup overwrite
			// it.
			time = new org.datetime.core.TimeDay().format("HH:mm");
		}

		public int getIconResId() {
			// Clamps the stored type into 1..4 and keeps the clamped value. For example, 0 becomes
			// 1 (MESSAGE_ICONS[0]) and 9 becomes 4 (MESSAGE_ICONS[3]).
			if (iconType < 1) {
				iconType = 1;
			}
			if (iconType > 4) {
				iconType = 4;
			}
			return InformationFragment.MESSAGE_ICONS[iconType - 1];
		}

		public String getContent() {
			return content;
		}

		public String getTitle() {
			return title;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setExtra(String extra) {
			this.extra = extra;
		}

		public void setIconType(int iconType) {
			this.iconType = iconType;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}
	}
}
