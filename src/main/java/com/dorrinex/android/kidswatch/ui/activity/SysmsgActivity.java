/*
 * Shows a paged list of system messages from the watch service and lets the user check for an app
 * update from messages of type 2. onCreate builds the views, starts an empty list and requests the
 * first page at offset 0. Each successful answer appends its messages to the shared sysmsgs list
 * and then creates or refreshes the adapter. Later pages use the current list size as the offset,
 * requested either by pull-to-refresh or when scrolling stops on the footer row. The isLoading and
 * isChecking flags keep a second request from starting while one is pending, and each callback
 * clears its flag.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.msadd.CWJUpdateService;
import com.dorrinex.android.kidswatch.msadd.DialogUtils;
import com.dorrinex.android.kidswatch.server.bean.LoadSysmsgResponse;
import com.dorrinex.android.kidswatch.server.bean.TbSysmsg;
import com.dorrinex.android.kidswatch.server.bean.UpdateResponse;
import com.dorrinex.android.kidswatch.ui.activity.util.ToastUtils;
import com.dorrinex.android.kidswatch.ui.activity.base.xBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 消息中心
 */
public class SysmsgActivity  extends xBaseFragmentActivity implements AbsListView.OnScrollListener {
	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	private SysmsgAdapter adapter;
	/**
	 * Backing list for the adapter; its size is also the offset of the next page request.
	 */
	private List<TbSysmsg> sysmsgs;
	/**
	 * Set while a page request is in flight, so repeated scroll or refresh events do not send
	 * overlapping requests with the same offset.
	 */
	private boolean isLoading = false;
	/**
	 * Set while an update check is in flight, so repeated button taps send only one check.
	 */
	private boolean isChecking= false;
	
	/**
	 * Row added as the ListView footer; it stays in the list, and only its inner footView is shown
	 * or hidden.
	 */
	private LinearLayout footerContainer;
	private LinearLayout footView;
	/**
	 * Position of the last visible row, footer included, kept current by onScroll and read by
	 * onScrollStateChanged.
	 */
	private int lastVisibleIndex;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setupViews must run first, because the load callbacks use footView and refreshLayout.
		setupViews();
		initSysmsgs();
		setRefreshListener();
	}

	private void initSysmsgs() {
		sysmsgs = new ArrayList<TbSysmsg>();
		loadSysmsg(0);
	}

	private void loadSysmsg(int start) {
		// A call made while a request is pending is dropped rather than queued.
		if (isLoading) {
			return;
		}
		isLoading = true;
		WatchApi.createWatchServiceSecondary().loadAllSysmsg(start, new Callback<LoadSysmsgResponse>() {

			@Override
			public void success(LoadSysmsgResponse sysmsgResponse, Response response) {
				isLoading = false;
				// Both setupViews and the callbacks touch this list, so it is recreated if missing
				// before messages are appended.
				if (sysmsgs == null) {
					sysmsgs = new ArrayList<TbSysmsg>();
				}
				// The response exposes each field through its own indexed getter, so every message
				// is rebuilt by reading all fields at the same index i.
				if(sysmsgResponse.getData() != null){
					for (int i = 0; i < sysmsgResponse.getData().size(); i++) {
						TbSysmsg tbSysmsg = new TbSysmsg();
						tbSysmsg.setDate(sysmsgResponse.getDate(i));
						tbSysmsg.setContent(sysmsgResponse.getContent(i));
						tbSysmsg.setId(sysmsgResponse.getId(i));
						tbSysmsg.setTimeStart(sysmsgResponse.getTimeStart(i));
						tbSysmsg.setTimeStop(sysmsgResponse.getTimeStop(i));
						tbSysmsg.setTitle(sysmsgResponse.getTitle(i));
						tbSysmsg.setType(sysmsgResponse.getType(i));					
						sysmsgs.add(tbSysmsg);
					}
				}
				// The adapter is first created here, so the list shows nothing until a first
				// request succeeds.
				refreshAdapter();

				// The success and failure paths both hide the loading footer and stop the refresh
				// spinner.
				footView.setVisibility(View.GONE);
				refreshLayout.setRefreshing(false);
			}

			@Override
			public void failure(RetrofitError error) {
				// On failure the list is left as it was, so the next request uses the same offset
				// again.
				isLoading = false;
				ToastUtils.showToast(SysmsgActivity.this, "网络异常，加载数据失败");
				footView.setVisibility(View.GONE);
				refreshLayout.setRefreshing(false);
			}
		});

	}

	/**
	 * The first call attaches a new adapter to the list; later calls only tell the existing one
	 * that sysmsgs has changed.
	 */
	private void refreshAdapter() {
		if (adapter == null) {
			adapter = new SysmsgAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads sysmsgs directly from the activity, so any change to that list is shown after
	 * notifyDataSetChanged.
	 */
	public class SysmsgAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return sysmsgs.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when no recycled view is passed in; the ViewHolder stored
			// in its tag saves the findViewById lookups on later binds.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(SysmsgActivity.this, R.layout.item_sysmsg, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_isysmsg_title);
				holder.contentView = (TextView) convertView.findViewById(R.id.tv_isysmsg_content);
				holder.dateView = (TextView) convertView.findViewById(R.id.tv_isysmsg_date);
				holder.updateButton = (Button) convertView.findViewById(R.id.btn_isysmsg_update);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final TbSysmsg tbSysmsg = sysmsgs.get(position);
			holder.contentView.setText(tbSysmsg.getContent());
			holder.titleView.setText(tbSysmsg.getTitle());
			// A message from the current year shows only month and day, and an older one also
			// shows its year.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
			String thisYear = dateFormat.format(System.currentTimeMillis());
			if (thisYear.equals(dateFormat.format(tbSysmsg.getDate()))) {
				dateFormat = new SimpleDateFormat("MM-dd");
			} else {
				dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			}
			holder.dateView.setText(dateFormat.format(tbSysmsg.getDate()));
			// The listener is set on every bind because rows are recycled between positions.
			holder.updateButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					checkUpdate(SysmsgActivity.this);
				}
			});
			// The button is hidden for every other type, so a recycled row does not keep the
			// button from a type 2 message.
			if (tbSysmsg.getType() == 2) {
				holder.updateButton.setVisibility(View.VISIBLE);
			} else {
				holder.updateButton.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	static class ViewHolder {
		private TextView titleView;
		private TextView contentView;
		private TextView dateView;
		private Button updateButton;
	}

	private void setRefreshListener() {
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh does not reload from the start: it asks for the next page,
				// offset by how many messages are already held.
				loadSysmsg(sysmsgs.size());

			}
		});
	}

	private void setupViews() {
		setContentView(R.layout.activity_sysmsg);
		listView = (ListView) findViewById(R.id.lv_sysmsg);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sfl_sysmsg_refresh);
		footerContainer = (LinearLayout) View.inflate(this, R.layout.fresh_layout, null);
		refreshLayout
				.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
						android.R.color.holo_orange_light, android.R.color.holo_red_light);
		listView.setOnScrollListener(this);
		// 设置标题:
		TitleBarView titleBar = getTitleBar();
		if (titleBar != null) {
			titleBar.setTitle(R.string.settings_user_sysmsg);
		}

		footView = (LinearLayout) footerContainer.findViewById(R.id.ll_fv_footView);
		footView.setVisibility(View.GONE);
		// The footer is added here, before refreshAdapter attaches any adapter.
		listView.addFooterView(footerContainer);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		System.out.println("-----visibleLastIndex-------" + lastVisibleIndex);
		if (adapter == null) {
			// No answer has come yet (or the first load failed): nothing to page.
			return;
		}
		// The footer is counted as a row, so with 10 messages it sits at index 10; if the first
		// visible row is 3 and 8 rows are visible, the last visible index is 3+8-1=10, which
		// equals the count, and the next page is requested once scrolling stops.
		if (adapter.getCount() == lastVisibleIndex && scrollState == SCROLL_STATE_IDLE) {
			footView.setVisibility(View.VISIBLE);
			loadSysmsg(sysmsgs.size());
		} else if (adapter.getCount() == 0) {
			footView.setVisibility(View.GONE);

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The index of the last row on screen: the first visible position plus the visible count,
		// minus one.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;

	}
	
	private void checkUpdate(final Context context){
		if(isChecking){
			return;
		}
		isChecking = true;
		
		WatchApi.createWatchServiceSecondary().checkupdate(new Callback<UpdateResponse>() {
			
			@Override
			public void success(UpdateResponse updateResponse, Response response) {
				
				final String apkUrl = updateResponse.getAppurl();
				System.out.println("------------------apkUrl----------" + apkUrl);
				try {
					System.out.println("---------updateResponse-------------------" + updateResponse.getVersion());
					System.out.println("---------getAPPVersionCode(context)-------------------" + getAppVersionCode(context));
					// The server version is compared with the installed versionCode; when that
					// code cannot be read it is 0, so any positive server version offers an
					// update.
					if(updateResponse.getVersion() > getAppVersionCode(context)){
						
						 DialogUtils.showDialog(context, 
								 "检测到新版本","是否更新?", "是", "否", -1, 
						 new DialogUtils.DialogCallback(){ 
							 @Override 
							 public void onCancel() {
								 System.out.println("------4-----------------"); 
							 } 
							 @Override 
							 public void onConfirm() { 
								 // The download service starts only when the URL begins with
								 // "http" and ends with ".apk"; any other URL closes the dialog
								 // and does nothing.
								 if(updateResponse.getAppurl().startsWith("http") &&
								 updateResponse.getAppurl().endsWith(".apk")){
									 Intent intent = new Intent(context,CWJUpdateService.class);
									 intent.putExtra("apkUrl", updateResponse.getAppurl());
									 context.startService(intent);
									 ToastUtils.showToast(context, "开始更新");
								 }
							 }
						 	});												
					}else{
						ToastUtils.showToast(context, "已经是最新版本");
					}
				} catch (Exception e) {
					System.out.println("------2--------------------" +e.getMessage());
					ToastUtils.showToast(context, "已经是最新版本");
				}
				// The flag is cleared once the dialog is shown, not when the user answers it.
				isChecking = false;
			}
			
			@Override
			public void failure(RetrofitError error) {
			ToastUtils.showToast(context, error.toString());
			System.out.println("------1----------------------");
			isChecking = false;
			}
			
		} );
	}
	
	   /**
	    * Returns the installed app's versionCode, or 0 if the package information cannot be read.
	    */
	   public static int getAppVersionCode(Context context) {  
	        int versionCode = 0;  
	        PackageManager pm = context.getPackageManager();   
	        try {  
	            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),0);      
	            String versionName = pi.versionName;      
	            versionCode = pi.versionCode;  
	            System.out.println(versionCode + " " + versionName);  
	        } catch (Exception e) {  
	            e.printStackTrace();   
	        }          
	        return versionCode;      
	    } 
	

}
