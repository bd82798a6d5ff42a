/*
 * Shows the balance records stored on the phone for one watch and lets the user ask the server to
 * query that watch's call cost or data cost. Neither query button changes the list itself. Each
 * one sends getQueryWatchCost with a type code and only shows a toast with the outcome. The list
 * is rebuilt from BalanceDao by reloadBalances on every resume, and also whenever the chat
 * listener receives a message that WatchMessageHandler accepts as "WATCH_BALANCE". The listener is
 * registered in onCreate and unregistered in onDestroy, so incoming messages are handled for the
 * whole life of the activity.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.helper.TokenErrorHandler;
import com.dorrinex.android.kidswatch.helper.WatchMessageHandler;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.dorrinex.android.kidswatch.ui.activity.util.ToastUtils;
import com.dorrinex.android.kidswatch.server.bean.getQueryCostMessageResponse;
import com.dorrinex.android.kidswatch.server.database.Balance;
import com.dorrinex.android.kidswatch.server.database.BalanceDao;
import com.dorrinex.android.kidswatch.ui.adapter.BalanceAdapter;
import com.dorrinex.android.kidswatch.ui.activity.base.xBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class QueryCoastActivity extends xBaseFragmentActivity implements
		View.OnClickListener {
	private Button queryTrafficButton;
	private Button queryCallsButton;
	private ListView costList;

	private List<Balance> balances;
	private BalanceAdapter adapter;
	/**
	 * Key for every BalanceDao call and server request here; it is set once in onCreate.
	 */
	private long watchId = 0L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_coast);
		costList = (ListView) findViewById(R.id.cost_list);
		queryCallsButton = (Button) findViewById(R.id.query_cost_calls);
		queryTrafficButton = (Button) findViewById(R.id.query_cost_traffic);
		queryCallsButton.setOnClickListener(this);
		queryTrafficButton.setOnClickListener(this);
		// Falls back to -1 when the intent has no "intent_watch_id" extra; the message listener is
		// registered right after, and onDestroy removes it.
		watchId = getIntent().getLongExtra("intent_watch_id", -1L);
		((DemoHXSDKHelper) DemoHXSDKHelper.getInstance())
				.registerOnReceiveMessageListener(receiveMessageListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up rows written while the screen was in the background.
		reloadBalances();

	}

	/**
	 * Each call swaps in a fresh list from the database and a new adapter built around that same
	 * list object. clearBalances relies on this, because it empties the list the adapter holds.
	 * The title bar is set again each time, and the view scrolls back to the first row.
	 */
	private void reloadBalances() {
		balances = BalanceDao.findAllBalanceByWatchId(watchId);
		initTitleBar();
		adapter = new BalanceAdapter(this, R.layout.sms_cost_item, balances);
		costList.setAdapter(adapter);
		costList.setSelection(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((DemoHXSDKHelper) DemoHXSDKHelper.getInstance())
				.unregisterOnReceiveMessageListener(receiveMessageListener);
	}

	void initTitleBar() {
		TitleBarView titleBar = getTitleBar();
		if (titleBar != null) {
			titleBar.setTitle(R.string.query_cost_traffic_title);

			titleBar.setRightIcon(R.drawable.delete, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The confirm dialog opens only when there is at least one record to delete.
					if (balances == null || balances.size() <= 0)
						return;
					showConfirmDialog(
							getString(R.string.delete),
							getString(R.string.delete_traffic_charges));
				}
			});

		} else {
			titleBar.setRightIcon(0, null);
		}
	}

	protected void showConfirmDialog(String title, String msg) {
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(R.string.label_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg, int which) {
								// Checked again on confirm, because an incoming balance message
								// may have reloaded the list while the dialog was open.
								if (balances == null || balances.size() <= 0)
									return;
								clearBalances();
							}
						})
				.setNegativeButton(R.string.label_btn_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg, int which) {

							}
						}).show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.query_cost_calls:
			queryCallCost();
			break;
		case R.id.query_cost_traffic:
			queryTrafficCost();
			break;
		default:
			break;
		}
	}

	/**
	 * Deletes the stored rows for this watch first, then empties the in-memory list the adapter
	 * shows, so the view goes blank without a database reload. It needs reloadBalances to have run
	 * already, which onResume ensures.
	 */
	public void clearBalances() {
		BalanceDao.clearDataByWatchId(watchId);
		balances.clear();
		adapter.notifyDataSetChanged();
	}

	public void queryCallCost() {
		String userToken = Prefs.getUserToken(context);
		// Type code 1 asks for call cost; queryTrafficCost is identical except that it sends 2.
		WatchApi.createWatchService().getQueryWatchCost(userToken, watchId, 1,
				new Callback() {
					@Override
					public void success(Object t, Response response) {
						handleResponse((getQueryCostMessageResponse) t, response);
					}

					public void handleResponse(
							getQueryCostMessageResponse wcr, Response response) {
						// No figures are read from this response; the list only changes later,
						// when receiveMessageListener reloads it.
						if (wcr.isFunctionOK()) {
							ToastUtils
									.showToast(QueryCoastActivity.this,
											getString(R.string.text_get_watch_sms_command_send));

						} else {
							// TokenErrorHandler gets the result code before the server's own
							// message is shown.
							TokenErrorHandler.handleErrorCode(
									QueryCoastActivity.this,
									wcr.getResultCode());
							ToastUtils.showToast(QueryCoastActivity.this,
									wcr.getResultMsg());
						}

					}

					@Override
					public void failure(final RetrofitError error) {
						// The appended number is the ordinal of Retrofit's RetrofitError.Kind, so
						// a network failure shows 0 and an HTTP error shows 2.
						ToastUtils.showToast(
								context,
								getString(R.string.server_error_DEFAULT)
										+ "error code:"
										+ error.getKind().ordinal());

					}
				});
	}

	public void queryTrafficCost() {
		String userToken = Prefs.getUserToken(context);
		// Type code 2 selects data (traffic) cost.
		WatchApi.createWatchService().getQueryWatchCost(userToken, watchId, 2,
				new Callback() {
					@Override
					public void success(Object t, Response response) {
						handleResponse((getQueryCostMessageResponse) t, response);
					}

					public void handleResponse(
							getQueryCostMessageResponse wcr, Response response) {
						if (wcr.isFunctionOK()) {
							ToastUtils
									.showToast(QueryCoastActivity.this,
											getString(R.string.text_get_watch_sms_command_send));
						} else {
							TokenErrorHandler.handleErrorCode(
									QueryCoastActivity.this,
									wcr.getResultCode());
							ToastUtils.showToast(QueryCoastActivity.this,
									wcr.getResultMsg());
						}

					}

					@Override
					public void failure(final RetrofitError error) {
						ToastUtils.showToast(
								context,
								getString(R.string.server_error_DEFAULT)
										+ "error code:"
										+ error.getKind().ordinal());

					}
				});
	}

	/**
	 * Returns true only after WatchMessageHandler accepts the message as a "WATCH_BALANCE" message
	 * and the list has been reloaded from the database; any other message returns false untouched.
	 */
	private DemoHXSDKHelper.OnReceiveMessageListener receiveMessageListener = new DemoHXSDKHelper.OnReceiveMessageListener() {

		@Override
		public boolean onReceiveEMMessage(EMMessage message) {
			if (WatchMessageHandler.getInstance().handleMessage(message,
					new String[] { "WATCH_BALANCE" })) {
				reloadBalances();
				return true;
			}
			return false;
		}
	};

}
