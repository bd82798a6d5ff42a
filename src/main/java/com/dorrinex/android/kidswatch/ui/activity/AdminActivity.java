/*
 * Lists one watch's contacts and lets the user unbind a chosen one from that watch. Contacts come
 * from the server on every resume, replace the locally stored contacts and are filtered into the
 * list. Tapping a row looks up that contact's user id and sends an unbind request for the watch
 * key id. A successful unbind reloads the user's watches into local storage, flags the home screen
 * to reload its watches, and closes both this screen and the watch detail screen.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.dorrinex.android.kidswatch.server.bean.VoidResponse;
import com.dorrinex.android.kidswatch.server.bean.getContactsResponse;
import com.dorrinex.android.kidswatch.server.bean.getMyWatchesResponse;
import com.dorrinex.android.kidswatch.server.database.Contacts;
import com.dorrinex.android.kidswatch.server.database.ContactsDao;
import com.dorrinex.android.kidswatch.server.database.WatchDao;
import com.dorrinex.android.kidswatch.ui.activity.base.xBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.fragment.HomeFragment;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.ui.view.UrlImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.RetrofitError.Kind;
import retrofit.client.Response;

public class AdminActivity extends xBaseFragmentActivity{

    private ListView childrenList;
    private Context context;
    private ContactAdapter adapter;
    /**
     * Watch id from the intent, used for the contact request and the local contact queries; -1
     * when the extra is missing.
     */
    private long watchId = 0;
    /**
     * Separate id from the intent that is sent as the watch id of the unbind request, not used for
     * contact lookups.
     */
    private long watchKeyId = 0;
    public static String RESULT_WATCH_ID_KEY = "result_item_watch_id";

    /**
     * Backing list shared with the adapter; refreshContactList refills it in place so the adapter
     * sees the same list object.
     */
    private ArrayList<ContactItem> contactItems = new ArrayList<ContactItem>();

    private String tag = this.getClass().getSimpleName();

    /**
     * Size of the whole contact list in the last server response, counting every contact type, not
     * only the rows shown.
     */
    private int contactCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_admin);
        context = this;
        // Both ids are read only here, so an intent delivered later through onNewIntent does not
        // change them.
        watchId = getIntent().getLongExtra("intent_watch_id", -1);
        watchKeyId = getIntent().getLongExtra("intent_watch_key_id", -1);

        Button addButton = (Button) findViewById(R.id.button_contacts_add);
        addButton.setVisibility(View.GONE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check is strictly greater than 10, so with exactly 10 contacts one more may
                // still be added.
                if(contactCount > 10){
                    ToastUtils.showToast(context, getString(R.string.add_contact_max));
                }else{
                    Intent intent = new Intent(context, ContactDetailActivity.class);
                    intent.putExtra("intent_watch_id", watchId);
                    // -1 goes in as a long extra, which the receiver reads with getLongExtra as a
                    // new contact.
                    intent.putExtra("intent_watch_contact_id", -1L);
                    startActivity(intent);
                }
            }
        });
        resetTitle(0);
        // initList builds the adapter first, because refreshContactList calls notifyDataSetChanged
        // on it.
        initList();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the intent that getIntent returns afterwards; the ids already read in onCreate
        // stay as they are.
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
        // Reloading on every resume refreshes the list after returning from a contact detail
        // screen.
        loadContacts();
    }

    private void loadContacts() {
        final String userToken = Prefs.getUserToken(context);
        WatchApi.createWatchService().getContacts(userToken,watchId, new Callback() {
            @Override
            public void success(Object o, Response response) {
                handleResponse((getContactsResponse) o, response);
            }

            // On success the stored contacts are cleared, the new ones saved, and the list rebuilt
            // from the store, in that order; rebuilding before the save would show stale or empty
            // rows.
            public void handleResponse(getContactsResponse vo, Response response) {
                if (vo.isFunctionOK()) {
                    clearContacts();
                    saveContacts(vo);
                    refreshContactList();
                }else {
                    TokenErrorHandler.handleErrorCode(AdminActivity.this,vo.getResultCode());
                    ToastUtils.showToast(context,vo.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Kind errorKind = error.getKind();
                String errorMsg = getString(R.string.server_error_DEFAULT)+ "error code:" + errorKind.ordinal();
                ToastUtils.showToast(context,errorMsg);
            }
        });
    }
    private void clearContacts() {
        ContactsDao.clearData();
    }
    /**
     * A null response saves nothing and leaves contactCount unchanged. Each row is saved with this
     * screen's watchId, so later lookups by watchId find it.
     */
    private void saveContacts(getContactsResponse vo) {
        if (vo != null) {
            contactCount = vo.getDataList().size();
            for (int index = 0; index < vo.getDataList().size(); index += 1) {
                Contacts contacts = new Contacts();
                contacts.setWatchId(watchId);
                contacts.setContactId(vo.getContactId(index));
                contacts.setUserId(vo.getUserId(index));
                contacts.setType(vo.getType(index));
                contacts.setAppNickName(vo.getNickName(index));
                contacts.setAppAvatar(vo.getAvatar(index));
                contacts.setAppMobile(vo.getMobile(index));
                contacts.setShortcut(vo.getShortcut(index));
                contacts.setReceive_sos(vo.getReceive_sos(index));
                contacts.save();
            }
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                default:
                    break;
            }
        }
    };


    private void initTitleBar() {
        TitleBarView titleBar = this.getTitleBar();
        if (titleBar != null) {
            titleBar.setTitle(R.string.admin_watch_choose);
        }
    }

    /**
     * The count argument is ignored; the title is the same fixed string each time.
     */
    private void resetTitle(int count) {
        initTitleBar();
    }

    /**
     * Shows the rows already stored for this watch right away, before loadContacts replaces them
     * in onResume.
     */
    private void initList() {
        childrenList = (ListView) this.findViewById(R.id.children_list);
        adapter = new ContactAdapter(context, R.layout.row_watch_contact_item, contactItems);
        childrenList.setAdapter(adapter);
        childrenList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The clicked position indexes contactItems, which holds only type 2 contacts, so
                // the contact id is looked up again in the store to get its user id.
                long contactId = contactItems.get(position).getContactId();
                Contacts contacts =  ContactsDao.getContactsBycontactId(watchId, contactId);

                long userId = contacts.getUserId();
                Log.i("cccvvvvvvvSv",".contactId(): "+userId);
                // The unbind uses watchKeyId rather than watchId.
                unbindWatch(watchKeyId,userId);
            }
        });

        refreshContactList();
    }
    private void unbindWatch(long watchId,long userId) {
        this.showLoading(getString(R.string.dlg_msg_requesting_network));
        final String userToken = Prefs.getUserToken(context);
        // The loading dialog opened above is hidden in both callbacks, and on success the watch
        // list is reloaded.
        WatchApi.createWatchService().unbindWatch(userToken, watchId, userId,new retrofit.Callback() {
            @Override
            public void success(Object o, retrofit.client.Response response) {
                handleResponse((VoidResponse) o, response);
            }

            public void handleResponse(VoidResponse vo, retrofit.client.Response response) {
                AdminActivity.this.hideLoading();
                if (vo.isFunctionOK()) {
                    reloadWatches();
                } else {
                    TokenErrorHandler.handleErrorCode(AdminActivity.this, vo.getResultCode());
                    ToastUtils.showToast(context, vo.getResultMsg());
                }
            }

            @Override
            public void failure(retrofit.RetrofitError error) {
                AdminActivity.this.hideLoading();
                Kind errorKind = error.getKind();
                String msg = getString(R.string.server_error_DEFAULT)+ "error code:" + errorKind.ordinal();
                ToastUtils.showToast(context, msg);
            }
        });
    }
    public void reloadWatches() {
        final String userToken = Prefs.getUserToken(context);
        WatchApi.createWatchService().getMyWatches(userToken, new Callback() {
            @Override
            public void success(Object o, Response response) {
                handleResponse((getMyWatchesResponse) o, response);
            }

            // On success the stored watches are cleared and replaced with the new list, and the
            // home screen's watchesLoaded flag is reset so it reloads them. This screen and the
            // watch detail screen are then closed; the static currentActivity must be set or that
            // finish call throws.
            public void handleResponse(getMyWatchesResponse vo, Response response) {
                if (vo.isFunctionOK()) {
                    WatchDao.clearData();
                    WatchDao.doSaveWatchList(vo);

                    Log.d("adminactivity==", "action="+WatchDao.findAllWatch().size());
                    HomeFragment.getInstance().watchesLoaded = false;
                    AdminActivity.this.finish();
                    WatchDetailActivity.currentActivity.finish();
                } else {
                    TokenErrorHandler.handleErrorCode(AdminActivity.this, vo.getResultCode());
                    ToastUtils.showToast(context, vo.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Kind errorKind = error.getKind();
                String errorMsg = getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal();
                ToastUtils.showToast(context, errorMsg);
            }
        });
    }
    /**
     * Rebuilds the visible rows from stored contacts for this watch, keeping only type 2. For
     * example, stored types 1, 2, 2 give two rows.
     */
    private void refreshContactList() {
        List<Contacts> contactslist = ContactsDao.findContactsByWatchId(watchId);
        contactItems.clear();
        for (int i = 0; i < contactslist.size(); i++) {
            Contacts contact = contactslist.get(i);
            Log.i("cccvvvvvvvSv","updateContactsListView->group.getGroupName(): "
                    +contact.getUserId()+"contact.getType()="+contact.getType());
            if (contact.getType() == 2) {
                contactItems.add(new ContactItem(contact.getAppAvatar(),
                        contact.getAppNickName(), contact.getAppMobile() ,contact.getContactId()));
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * One list row's data; phone is not set by the constructor, so isPhone returns false and rows
     * get the app tag drawable.
     */
    private class ContactItem {
        String avatar;
        String nickName;
        String mobile;
        boolean phone;
        long contactId;

        public ContactItem(String avatar, String nickName, String mobile, long contactId) {
            this.avatar = avatar;
            this.nickName = nickName;
            this.mobile = mobile;
            this.contactId = contactId;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNickName() {
            return nickName;
        }

        public String getMobile() {
            return mobile;
        }

        public long getContactId() {
            return contactId;
        }

        public boolean isPhone() {
            return phone;
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
        }

    };
    /**
     * Inflates rows through the Activity it was given, so its context must be an Activity. Views
     * are cached in a ViewHolder on the recycled row.
     */
    public class ContactAdapter extends ArrayAdapter<ContactItem> {

        Context context;
        int layoutRes;
        ArrayList<ContactItem> items = new ArrayList<ContactItem>();

        public ContactAdapter(Context context, int layoutRes,
                              ArrayList<ContactItem> items) {
            super(context, layoutRes, items);
            this.layoutRes = layoutRes;
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = ((Activity) context).getLayoutInflater().inflate(layoutRes, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.item_name);
                viewHolder.imageView = (UrlImageView) convertView.findViewById(R.id.item_image);
                viewHolder.mobileView = (TextView) convertView.findViewById(R.id.item_mobile);
                viewHolder.tagView = (ImageView) convertView.findViewById(R.id.item_tag);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ContactItem item = items.get(position);
            viewHolder.nameView.setText(item.getNickName());
            viewHolder.mobileView.setText(item.getMobile());
            viewHolder.tagView.setImageResource(item.isPhone()?R.drawable.contact_tag_phone:R.drawable.contact_tag_app);

            // The local path comes from the avatar value and the link from getFileUrl; both go to
            // load with the same placeholder for loading and error.
            String pathItem = WatchApplication.getInstance().getLocalImagePath(AdminActivity.this.context,item.getAvatar());
            String avatarLink = WatchApplication.getInstance().getFileUrl(item.getAvatar());
            Log.i("cccccccccccc","pathItem:= "+pathItem+";avatarLink="+avatarLink);

            viewHolder.imageView.setRoundWithUrl(true, tag);
            viewHolder.imageView.load(avatarLink, pathItem, R.drawable.contact_detail_icon,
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
}
