/*
 * Lists the account's watches from the local database and opens a watch's detail screen when one
 * is tapped. The list is reloaded into a new adapter each time the fragment resumes. Clicks index
 * into that same list, so the stored list and the shown adapter stay in step.
 */
package com.dorrinex.android.kidswatch.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.server.database.Watch;
import com.dorrinex.android.kidswatch.server.database.WatchDao;
import com.dorrinex.android.kidswatch.ui.activity.WatchDetailActivity;
import com.dorrinex.android.kidswatch.ui.adapter.WatchListAdapter;

import java.util.List;

/**
 * 主页面， 手表管理界面：当前账号的手表列表，点击进入手表详情
 */
public class WatchManagerFragment extends DorrinexFragment implements AdapterView.OnItemClickListener {
	private ListView listView;
	/**
	 * The list the current adapter was built from. onItemClick looks up the tapped watch in it by
	 * position.
	 */
	private List<Watch> watches;

	public static WatchManagerFragment newInstance() {
		return new WatchManagerFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_watch_manager, container, false);
		listView = (ListView) rootView.findViewById(R.id.list_watch_manager);
		// The fragment itself handles item clicks through onItemClick.
		listView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loading in onResume rather than onCreateView also refreshes the list when returning from
		// the detail screen.
		loadWatches();
	}

	// Read from t_child each time, so watches bound or renamed meanwhile show.
	private void loadWatches() {
		watches = WatchDao.findAllWatch();
		// Each load builds a new adapter over the new list instead of updating the old one.
		listView.setAdapter(new WatchListAdapter(getActivity(), R.layout.item_watch_list, watches));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes this list directly, because the adapter was built from the same
		// list object.
		Watch watch = watches.get(position);
		Intent intent = new Intent(getActivity(), WatchDetailActivity.class);
		// Both ids go to WatchDetailActivity under these fixed extra keys, which that screen must
		// read back.
		intent.putExtra("intent_watch_id", watch.getWatchId());
		intent.putExtra("intent_watch_key_id", watch.getKeyId());
		startActivity(intent);
	}
}
