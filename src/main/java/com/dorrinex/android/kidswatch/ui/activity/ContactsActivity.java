/*
 * Lists the contacts of one watch and opens ContactDetailActivity to add or edit one. onCreate
 * wires the add button and fills the list from the local ContactsDao cache, and each onResume
 * fetches the list from the watch service. A successful fetch clears the cache, saves every
 * returned contact under this watch id and rebuilds the rows, so changes made on the detail screen
 * show on return. The adapter shares the contactItems list, so the rows change only after that
 * list is rebuilt and notifyDataSetChanged is called.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.helper.TokenErrorHandler;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.dorrinex.android.kidswatch.ui.activity.util.ToastUtils;
import com.dorrinex.android.kidswatch.server.bean.getContactsResponse;
import com.dorrinex.android.kidswatch.server.database.Contacts;
import com.dorrinex.android.kidswatch.server.database.ContactsDao;
import com.dorrinex.android.kidswatch.ui.activity.base.xBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.ui.view.UrlImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.RetrofitError.Kind;
import retrofit.client.Response;

public class ContactsActivity extends xBaseFragmentActivity {
	public static String resultWatchIdKey = "result_item_watch_id";
	/**
	 * Read once in onCreate from the intent, defaulting to -1. It is used for the fetch, the cache
	 * lookup and both detail intents.
	 */
	private long watchId = 0;
	private Context context;

	private ArrayList<ContactItem> contactItems = new ArrayList<ContactItem>();
	private ListView childrenList;
	private ContactAdapter contactAdapter;
	private String className = getClass().getSimpleName();
	/**
	 * Number of contacts in the last successful fetch. It stays 0 until a fetch succeeds, so the
	 * limit of 30 is not applied before then.
	 */
	private int contactCount = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_watch);
		context = this;
		watchId = getIntent().getLongExtra("intent_watch_id", -1);

		Button button = (Button) findViewById(R.id.button_contacts_add);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With 30 fetched contacts the tap only shows a toast. With 29 it opens the detail
				// screen with contact id -1L, which that screen treats as a new contact.
				if(contactCount >= 30){
					ToastUtils.showToast(context, getString(R.string.add_contact_max));
				}else{
					Intent intent = new Intent(context, ContactDetailActivity.class);
					intent.putExtra("intent_watch_id", watchId);
					intent.putExtra("intent_watch_contact_id", -1L);
					startActivity(intent);
				}
			}
		});

		refreshTitle(0);

		initList();
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		setIntent(newIntent);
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
		// Fetching here rather than in onCreate refreshes the list each time the user returns from
		// the detail screen.
		fetchContacts();
	}

	private void fetchContacts() {
		final String token = Prefs.getUserToken(context);
		WatchApi.createWatchService().getContacts(token, watchId,
				new Callback<getContactsResponse>() {

					@Override
					public void success(getContactsResponse response, Response responseBody) {
						handleResponse(response, responseBody);
					}

					public void handleResponse(getContactsResponse response, Response responseBody) {

						if (response.isFunctionOK()) {
							// Order matters: the cache is cleared before the new contacts are
							// saved, and the rows are rebuilt from the cache only after saving.
							clearCache();
							saveContacts(response);
							loadContactItems();
						} else {
							TokenErrorHandler.handleErrorCode(ContactsActivity.this,
									response.getResultCode());
							ToastUtils.showToast(context, response.getResultMsg());
						}
					}

					@Override
					public void failure(RetrofitError error) {
						Kind errorKind = error.getKind();

						ToastUtils.showToast(
								context,
								getString(R.string.server_error_DEFAULT) + "error code:"
										+ errorKind.ordinal());
					}

				});

	}

	private void clearCache() {
		ContactsDao.clearData();
	}

	/**
	 * Copies each returned contact into a Contacts row tagged with this watch id, reading entry i
	 * through the response's indexed getters. A null response saves nothing and leaves
	 * contactCount unchanged.
	 */
	private void saveContacts(getContactsResponse response) {
		if (response != null) {
			contactCount = response.getDataList().size();
			for (int i = 0; i < response.getDataList().size(); i++) {
				Contacts entity = new Contacts();
				entity.setWatchId(watchId);
				entity.setContactId(response.getContactId(i));
				entity.setUserId(response.getUserId(i));
				entity.setType(response.getType(i));
				entity.setAppNickName(response.getNickName(i));
				entity.setAppAvatar(response.getAvatar(i));
				entity.setAppMobile(response.getMobile(i));
				entity.setShortcut(response.getShortcut(i));
				entity.setReceive_sos(response.getReceive_sos(i));

				entity.save();
			}
		}
	}

	private void setupTitle() {
		TitleBarView titleBar = getTitleBar();
		if (titleBar != null) {
			titleBar.setTitle(R.string.text_contacts_detail);
		}
	}

	private void refreshTitle(int mode) {
		setupTitle();
	}

	private void initList() {
		childrenList = (ListView) findViewById(R.id.children_list);

		contactAdapter = new ContactAdapter(context, R.layout.row_watch_contact_item, contactItems);
		childrenList.setAdapter(contactAdapter);

		// The position indexes contactItems directly, which matches the rows because the adapter
		// holds that same list.
		childrenList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				long contactId = contactItems.get(position).getContactId();

				Intent intent = new Intent(context, ContactDetailActivity.class);

				intent.putExtra("intent_watch_id", watchId);
				intent.putExtra("intent_watch_contact_id", contactId);

				startActivity(intent);
			}
		});
		// Shows the cached rows at once, before the onResume fetch replies.
		loadContactItems();
	}

	/**
	 * Rebuilds the rows from the cached contacts of this watch, and marks type 1 contacts with the phone tag.
	 */
	private void loadContactItems() {
		List<Contacts> contacts = ContactsDao.findContactsByWatchId(watchId);

		// Clearing first keeps the indexes aligned, so contactItems.get(i) in the loop is the item
		// just added for contacts.get(i).
		contactItems.clear();

		for (int i = 0; i < contacts.size(); i++) {
			Contacts c = contacts.get(i);
			contactItems.add(new ContactItem(c.getAppAvatar(), c.getAppNickName(), c
					.getAppMobile(), c.getContactId()));
			if(c.getType() == 1){
				contactItems.get(i).setFromPhone(true);
			}else{
				contactItems.get(i).setFromPhone(false);
			}
		}
		contactAdapter.notifyDataSetChanged();
	}

	/**
	 * Holds the same list object as contactItems rather than a copy, so changes made by
	 * loadContactItems are what it shows.
	 */
	public class ContactAdapter extends ArrayAdapter<ContactItem> {

		ArrayList<ContactItem> items = new ArrayList<ContactItem>();
		int resourceId;
		Context context;

		public ContactAdapter(Context context, int textViewResourceId, ArrayList<ContactItem> items) {
			super(context, textViewResourceId, items);
			resourceId = textViewResourceId;
			this.context = context;
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Each new row is inflated once and its child views are kept in a ViewHolder tag,
			// which recycled rows reuse.
			if (convertView == null) {
				LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
				convertView = layoutInflater.inflate(resourceId, parent, false);

				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
				holder.imageView = (UrlImageView) convertView.findViewById(R.id.item_image);
				holder.mobileView = (TextView) convertView.findViewById(R.id.item_mobile);
				holder.tagView = (ImageView) convertView.findViewById(R.id.item_tag);
				

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ContactItem item = items.get(position);

			holder.nameView.setText(item.getNickName());
			holder.mobileView.setText(item.getMobile());
			if(item.isFromPhone()){
				holder.tagView.setImageResource(R.drawable.contact_tag_phone);
			}else{
				holder.tagView.setImageResource(R.drawable.contact_tag_app);
			}

			// The local cache path comes from getLocalImagePath with the avatar value, and the
			// remote address comes from getFileUrl.
			String headPath = WatchApplication.getInstance().getLocalImagePath(ContactsActivity.this.context,
					item.getAvatar());
			String headUrl = WatchApplication.getInstance().getFileUrl(item.getAvatar());
			holder.imageView.setRoundWithUrl(true, className);
			holder.imageView.load(headUrl, headPath, R.drawable.contact_detail_icon,
					R.drawable.contact_detail_icon, 1);

			return convertView;
		}

		class ViewHolder {
			TextView nameView;
			UrlImageView imageView;
			TextView mobileView;
			ImageView tagView;
		}

	}

	/**
	 * Display data for one row. fromPhone defaults to false and is set by loadContactItems from
	 * the contact type.
	 */
	private class ContactItem {
		String nickName;
		String avatar;
		String mobile;
		long contactId;
		boolean fromPhone;

		public ContactItem(String avatar, String nickName, String mobile, long contactId) {
			this.avatar = avatar;
			this.nickName = nickName;
			this.mobile = mobile;
			this.contactId = contactId;
		}

		public String getAvatar() {
			return this.avatar;
		}

		public String getNickName() {
			return this.nickName;
		}

		public String getMobile() {
			return this.mobile;
		}

		public long getContactId() {
			return this.contactId;
		}
		public boolean isFromPhone() {
			return fromPhone;
		}

		public void setFromPhone(boolean fromPhone) {
			this.fromPhone = fromPhone;
		}

	}

	private OnClickListener itemClickListener = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {

			default:
				break;
			}
		}
	};

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction();
		}
	};

}
