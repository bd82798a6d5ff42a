/*
 * Hosts the main screen: a toolbar, a navigation drawer and a content area whose fragment is
 * swapped by drawer position. On create it injects views, sets up the toolbar and drawer, logs in
 * to the chat SDK with the stored uid and password, selects a page, and registers a
 * permission-guarded receiver for bind requests, bind responses, watch deletion and notification
 * counts. A bind request is kept in static fields and shown as an approve/refuse dialog two
 * seconds later through a Handler message, and the answer is posted to the watch server with
 * Retrofit. Static fields such as currentPosition, requireFlag and totalNumber outlive any one
 * instance and steer what a new or resumed instance shows. Resume re-selects the page, replays a
 * pending request and may open gesture verification; destroy drops queued messages, the chat
 * listener and the receiver.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.helper.TokenErrorHandler;
import com.dorrinex.android.kidswatch.helper.AppSettings;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.amap.support.api.watch.WatchApi;
import com.dorrinex.android.kidswatch.image.SessionCleaner;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.dorrinex.android.kidswatch.util.Logger;
import com.dorrinex.android.kidswatch.util.WindowCallbackHooker;
import com.dorrinex.android.kidswatch.util.ConfigStore;
import com.dorrinex.android.kidswatch.ui.activity.util.ToastUtils;
import com.dorrinex.android.kidswatch.server.bean.LoadSysmsgResponse;
import com.dorrinex.android.kidswatch.server.bean.VoidResponse;
import com.dorrinex.android.kidswatch.server.bean.WatchAddress;
import com.dorrinex.android.kidswatch.server.bean.getMyWatchesResponse;
import com.dorrinex.android.kidswatch.server.database.NotificationDao;
import com.dorrinex.android.kidswatch.server.database.Watch;
import com.dorrinex.android.kidswatch.server.database.WatchDao;
import com.dorrinex.android.kidswatch.ui.activity.base.BaseAppCompatActivity;
import com.dorrinex.android.kidswatch.ui.adapter.NavigationAdapter;
import com.dorrinex.android.kidswatch.ui.fragment.HomeFragment;
import com.dorrinex.android.kidswatch.ui.fragment.InformationFragment;
import com.dorrinex.android.kidswatch.ui.fragment.NavigationDrawerFragment;
import com.dorrinex.android.kidswatch.ui.fragment.DorrinexFragment;
import com.dorrinex.android.kidswatch.ui.fragment.SettingsFragment;
import com.dorrinex.android.kidswatch.ui.fragment.WatchManagerFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeActivity extends BaseAppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Ids of the bind request being answered; both are static and are read again when a dialog
     * button is clicked, so a newer request replaces the ids that get answered.
     */
    private static long watchId;
    private static long requestId;
    private String requestUser;

    /**
     * Non-zero means a bind request arrived whose dialog is not scheduled yet; both onResume and
     * the receiver reset it to 0 as they schedule the dialog, so one request gives one dialog.
     */
    public static int requireFlag = 0;
    /**
     * Copy of the stored gesture flag, refreshed on each resume and checked before the gesture
     * screen is opened.
     */
    private static boolean gestureVerifyPending = false;
    public static boolean isActive = false;

    /**
     * Notification total from the get_totalnumber broadcast; the delete action shows its confirm
     * dialog only when this is at least 1.
     */
    private static int totalNumber = 0;

    /**
     * Last position chosen in onItemSelected; because it is static, a re-created activity reopens
     * that page, and only position 0 lets the intent's type extra decide.
     */
    public static int currentPosition = 0;

    /**
     * These four fields are filled by ButterKnife.inject in onCreate through the generated
     * injector, using the same resource ids.
     */
    @InjectView(R.id.toolbar)
    Toolbar mToolbar;
    @InjectView(R.id.toolbar_holder)
    RelativeLayout mToolbarHolder;
    @InjectView(R.id.home_drawer_layout)
    DrawerLayout mDrawerLayout;
    @InjectView(R.id.home_content_layout)
    LinearLayout mLinearLayout;

    /**
     * Drawer fragment found in initDrawer; the activity receives its selections through
     * onItemSelected, and its current position decides which menu is built.
     */
    NavigationDrawerFragment navigationDrawer;

    private String logTag = Logger.buildTagFor(HomeActivity.class);

    private Context context;

    protected MenuItem refreshMenuItem;

    /**
     * Both public fields refer to the same floating toolbar holder view.
     */
    public LinearLayout floatingToolbarHolder;
    public View titleBar;
    private String userName;
    private String password;
    /**
     * isLoggingIn gates the login callbacks: cancelling the progress dialog clears it, and a later
     * success or error then returns at once.
     */
    private boolean isLoggingIn = false;
    private boolean isLoggedIn = false;
    Intent intent;

    /**
     * True while a refresh icon spin is requested; stopRefreshAnimation clears it.
     */
    private boolean isRefreshing = false;
    /**
     * Created in onCreate on the main thread; message 1 shows the add-watch approval dialog.
     */
    private Handler handler;

    private HomeReceiver homeReceiver;


    /**
     * Order matters: views must be injected before initToolbar and initDrawer read mToolbar and
     * mDrawerLayout, and the drawer must exist before selectItem runs below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.inject(this);

        floatingToolbarHolder = (LinearLayout) findViewById(R.id.floating_toolbar_holder);
        titleBar = floatingToolbarHolder;

        WindowCallbackHooker.hook(this);

        context = this;

        initToolbar();

        initDrawer();

        // An existing chat session sets the stored gesture flag to true, which onResume reads to
        // decide whether to show the gesture lock.
        if(DemoHXSDKHelper.getInstance().isLogined()){
            isLoggedIn = true;
            Prefs.saveGestureVerify(this, true);
        }

        // Concatenating with an empty string turns the numeric uid into the chat user name;
        // loginEaseMob returns with a toast if the name or password is empty.
        userName = "" + Prefs.getUid(context);
        password = Prefs.getUserPassword(context);
        // Login is attempted on every create, whether or not a session already exists.
        loginEaseMob();

        ((DemoHXSDKHelper)DemoHXSDKHelper.getInstance()).registerOnReceiveMessageListener(messageListener);

        // Tells the chat SDK the app side is ready, after the message listener has been registered
        // above.
        EMChat.getInstance().setAppInited();

        intent = getIntent();

        if(intent != null){

            // A non-zero static position from an earlier selection wins; with 0 the intent's type
            // extra is used, and it defaults to 0 (home) when absent.
            if(currentPosition!=0) {
                navigationDrawer.selectItem(currentPosition);

            }else{
                int selected_position = intent.getIntExtra("type", 0);
                navigationDrawer.selectItem(selected_position);
            }

            // A non-zero require extra carries a bind request; requestId comes as a string and
            // Long.valueOf throws if it is missing or not numeric, while watchId comes as an int
            // widened to long.
            requireFlag = intent.getIntExtra("require", 0);

            if(requireFlag != 0){
                requestId = Long.valueOf(intent.getStringExtra("requestId"));
                watchId = Long.valueOf(intent.getIntExtra("watchId", 0));
                requestUser = intent.getStringExtra("user");
            }
        }

        // Message 1 is skipped when the activity is finishing, so no dialog is shown over a
        // closing window; onResume relies on this handler already existing when it posts.
        handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (! ((Activity)context).isFinishing()){
                            showAddWatchDialog();
                        }
                        break;
                }

                super.handleMessage(msg);
            }
        };

        homeReceiver = new HomeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.MY_RECEIVER");
        intentFilter.addAction("android.intent.action.Response_RECEIVER");
        intentFilter.addAction("android.intent.action.Delwatch_RECEIVER");
        intentFilter.addAction("android.intent.action.get_totalnumber");
        // Only senders holding the app's internal broadcast permission can reach this receiver; it
        // is unregistered in onDestroy.
        registerReceiver(homeReceiver, intentFilter, getPackageName() + ".permission.INTERNAL_BROADCAST", null);


        // The response handler clears this application flag, so later onCreate calls skip the
        // fetch unless the flag is set again.
        if (WatchApplication.initialized) {
            showSysMessages();
        }
    }

    /**
     * Dispatches the four registered actions: a bind request schedules the approval dialog in 2 s,
     * a bind response reloads watches and closes the bind screens, a deletion reloads watches, and
     * a count update stores totalNumber.
     */
    private class HomeReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            Log.d(logTag, "action="+action);

            if(action.equals("android.intent.action.MY_RECEIVER")){

                requireFlag = intent.getIntExtra("require", 0);

                if(requireFlag != 0){
                    requestId = Long.valueOf(intent.getStringExtra("requestId"));
                    watchId = Long.valueOf(intent.getIntExtra("watchId", 0));
                    requestUser = intent.getStringExtra("user");
                    if(requireFlag != 0){
                        // Clearing the flag before posting stops onResume from scheduling a second
                        // dialog for the same request.
                        requireFlag = 0;
                        Message msg = handler.obtainMessage(1);
                        handler.sendMessageDelayed(msg, 2000);
                    }
                }

            }else if(action.equals("android.intent.action.Response_RECEIVER")){

                onWatchBound();

            }else if(action.equals("android.intent.action.Delwatch_RECEIVER")){

                refreshWatchList();

            }else if(action.equals("android.intent.action.get_totalnumber")){
                totalNumber = intent.getIntExtra("total",0);
                Log.i(logTag,"getMy ==="+totalNumber);
            }

        }

    };

    /**
     * Fetches the user's bound watches with the stored token and replaces the local watch table;
     * on success it sets HomeFragment's watchesLoaded to false rather than redrawing the home page
     * itself.
     */
    public void refreshWatchList(){
        String userToken = Prefs.getUserToken(context);

        WatchApi.createWatchService().getMyWatches(userToken, new Callback() {
            @Override
            public void success(Object o, Response response) {
                handleMyWatches((getMyWatchesResponse)o, response);
            }

            public void handleMyWatches(getMyWatchesResponse rsp, Response resp){
                if (rsp.isFunctionOK()) {
                    // The table is cleared before saving, so watches removed on the server also
                    // disappear locally.
                    WatchDao.clearData();
                    WatchDao.doSaveWatchList(rsp);

                    //refresh home screen immediately
                    HomeFragment.getInstance();
                    HomeFragment.watchesLoaded = false;
                } else {
                    // The result code goes to the shared token error handler first, then the
                    // server's message is toasted.
                    final int errorCode = rsp.getResultCode();
                    TokenErrorHandler.handleErrorCode(HomeActivity.this, errorCode);
                    ToastUtils.showToast(context, rsp.getResultMsg());
                }
            }
            @Override
            public void failure(RetrofitError error) {
                // Transport failures toast the default server error text with the ordinal of the
                // Retrofit error kind appended as the code.
                RetrofitError.Kind errKind = error.getKind();
                String errorText = getString(R.string.server_error_DEFAULT) + "error code:"+errKind.ordinal();
                ToastUtils.showToast(context, errorText);
            }
        });

    }

    /**
     * Runs after a bind response broadcast: reloads watches the same way as refreshWatchList, then
     * closes the bind and code-verify screens and brings this task to the front.
     */
    public void onWatchBound(){
        String userToken = Prefs.getUserToken(context);

        WatchApi.createWatchService().getMyWatches(userToken, new Callback() {
            @Override
            public void success(Object o, Response response) {
                handleMyWatches((getMyWatchesResponse)o, response);
            }

            public void handleMyWatches(getMyWatchesResponse rsp, Response resp){
                if (rsp.isFunctionOK()) {
                    WatchDao.clearData();
                    Log.i(logTag,"getMy Watches info success");
                    WatchDao.doSaveWatchList(rsp);

                    // Each static activity reference is dereferenced directly, so all three must
                    // be set whenever a bind succeeds.
                    BindActivity.currentActivity.finish();
                    WatchCodeVerifyActivity.activity.finish();
                    WatchCodeVerifyActivityOld.activity.finish();

                    ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
                    am.moveTaskToFront(getTaskId(), 0);

                } else {
                    final int errorCode = rsp.getResultCode();
                    TokenErrorHandler.handleErrorCode(HomeActivity.this, errorCode);

                    ToastUtils.showToast(context, rsp.getResultMsg());
                }
            }
            @Override
            public void failure(RetrofitError error) {
                RetrofitError.Kind errKind = error.getKind();
                String errorText = getString(R.string.server_error_DEFAULT) + "error code:"+errKind.ordinal();
                ToastUtils.showToast(context, errorText);
            }
        });

    }

    public void showAddWatchDialog(){
        // The message is the requesting user's name followed by the add-watch text; requestUser
        // holds the value from the last intent or broadcast.
        showApproveDialog(getString(R.string.add_watch_title), requestUser+getString(R.string.add_watch_message));
    }

    /**
     * Approve and refuse both call respondBindRequest with the static ids as they stand at click
     * time.
     */
    public void showApproveDialog(String title, String message){

        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.approve_watch_hint, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        respondBindRequest(requestId, watchId, true);
                    }
                })
                .setNegativeButton(R.string.refused_watch_hint, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        respondBindRequest(requestId, watchId, false);
                    }
                })
                .show();

    }

    /**
     * The parameters shadow the static fields. Success is silent; a failed result with code 4001
     * is ignored, and any other code goes to token handling and a toast.
     */
    private void respondBindRequest(long requestId, long watchId, boolean approved){

        String userToken = Prefs.getUserToken(context);
        WatchApi.createWatchService().adminResponseBindRequest(userToken, requestId, watchId, approved, new Callback() {
            @Override
            public void success(Object o, Response response) {
                handleVoidResponse((VoidResponse)o, response);
            }

            public void handleVoidResponse(VoidResponse rsp, Response resp){
                if (!rsp.isFunctionOK()) {

                    if(rsp.getResultCode() != 4001) {
                        final int errorCode = rsp.getResultCode();
                        TokenErrorHandler.handleErrorCode(HomeActivity.this, errorCode);

                        ToastUtils.showToast(context, rsp.getResultMsg());
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitError.Kind errKind = error.getKind();
                String errorText = getString(R.string.server_error_DEFAULT) + "error code:"+errKind.ordinal();
                ToastUtils.showToast(context, errorText);
            }
        });

    }

    /**
     * Checks network, user name and password in that order, each failure showing a toast and
     * returning before login starts. Otherwise a progress dialog that cannot be closed by an
     * outside touch is shown while the chat login runs.
     */
    public void loginEaseMob() {

        if (!CommonUtils.isNetWorkConnected(this)) {
            Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(this, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        // Set before the dialog appears so a back-cancel of the dialog can clear it and turn later
        // callbacks into no-ops.
        isLoggingIn = true;
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                isLoggingIn = false;
            }
        });
        progressDialog.setMessage(getString(R.string.Is_landing));
        progressDialog.show();

        EMChatManager.getInstance().login(userName, password, new EMCallBack() {

            @Override
            public void onSuccess() {

                // After a cancel, success skips storing credentials, loading data and dismissing
                // the dialog.
                if (!isLoggingIn)
                    return;

                com.dorrinex.android.kidswatch.amap.support.WatchApplication.getInstance().setHXId(userName);
                com.dorrinex.android.kidswatch.amap.support.WatchApplication.getInstance().setPassword(password);

                runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.setMessage(getString(R.string.list_is_for));
                    }
                });
                // Groups, conversations and contacts are loaded before the dialog closes; any
                // exception logs out, clears session data and shows a failure toast, and the
                // nickname update is skipped.
                try {
                    // ** manually load all local groups and conversations
                    EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                    loadContacts();
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            logoutAndClear();
                            Toast.makeText(getApplicationContext(), R.string.login_failure_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // update current user's nickname
                boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(com.dorrinex.android.kidswatch.amap.support.WatchApplication.currentUser.trim());
                if (!updatenick) {
                    Log.e("LoginActivity", "update current user nick fail");
                }

                // The dialog is only dismissed while the activity is not finishing.
                if (!HomeActivity.this.isFinishing())
                    progressDialog.dismiss();
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(final int code, final String message) {
                // Errors arriving after a cancel are ignored; otherwise the SDK message is
                // appended to the failure toast.
                if (!isLoggingIn)
                    return;
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    // 将收到的消息交给当前页面处理
    DemoHXSDKHelper.OnReceiveMessageListener messageListener = new DemoHXSDKHelper.OnReceiveMessageListener() {

        @Override
        public boolean onReceiveEMMessage(EMMessage message) {
            // Forwards each chat message to the fragment on screen and returns that fragment's
            // answer to the helper.
            return currentFragment.onMessageReceived(message);
        }

    };

    /**
     * Shows a progress dialog and logs out through the application; the dialog is dismissed on
     * success, and the error callback does nothing.
     */
    void logoutEaseMob() {
        final ProgressDialog pd = new ProgressDialog(this);
        String st = getResources().getString(R.string.Are_logged_out);
        pd.setMessage(st);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        com.dorrinex.android.kidswatch.amap.support.WatchApplication.getInstance().logout(new EMCallBack() {

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            pd.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    /**
     * 获取联系人列表
     *
     * @throws EaseMobException
     */
    private void loadContacts() throws EaseMobException {
        // Builds the contact map keyed by user name: one User per server contact with an index
        // header, plus three fixed entries (item_new_friends, item_groups, item_chatroom) with
        // localised nicknames, added after the contacts.
        List<String> userlist = EMContactManager.getInstance().getContactUserNames();
        EMLog.d("roster", "contacts size: " + userlist.size());
        Map<String, User> userMap = new HashMap<String, User>();
        for (String username : userlist) {
            User user = new User();
            user.setUsername(username);
            setContactHeader(username, user);
            // A contact whose name equals one of the fixed keys is replaced by the fixed entry
            // added later.
            userMap.put(username, user);
        }
        // 添加user"申请与通知"
        User newFriends = new User();
        newFriends.setUsername("item_new_friends");
        String strChat = getString(R.string.Application_and_notify);
        newFriends.setNick(strChat);
        userMap.put("item_new_friends", newFriends);
        // 添加"群聊"
        User groupUser = new User();
        String strGroup = getString(R.string.group_chat);
        groupUser.setUsername("item_groups");
        groupUser.setNick(strGroup);
        groupUser.setHeader("");
        userMap.put("item_groups", groupUser);

        // 添加"聊天室"
        User chatRoomUser = new User();
        String strChatRoom = getString(R.string.chat_room);
        chatRoomUser.setUsername("item_chatroom");
        chatRoomUser.setNick(strChatRoom);
        chatRoomUser.setHeader("");
        userMap.put("item_chatroom", chatRoomUser);

        // 存入内存
        com.dorrinex.android.kidswatch.amap.support.WatchApplication.getInstance().setContactList(userMap);

        System.out.println("----------------"+userMap.values().toString());

        // 存入db
        UserDao dao = new UserDao(HomeActivity.this);
        List<User> users = new ArrayList<User>(userMap.values());
        dao.saveContactList(users);

        // 获取群聊列表
        EMGroupManager.getInstance().getGroupsFromServer();

    }


    /**
     * set head
     *
     * @param username
     * @param user
     */
    protected void setContactHeader(String username, User user) {
        String headerName = null;
        if (!TextUtils.isEmpty(user.getNick())) {
            headerName = user.getNick();
        } else {
            headerName = user.getUsername();
        }
        if (username.equals("item_new_friends")) {
            user.setHeader("");
        } else if (Character.isDigit(headerName.charAt(0))) {
            user.setHeader("#");
        } else {
            user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
                    .toUpperCase());
            char header = user.getHeader().toLowerCase().charAt(0);
            if (header < 'a' || header > 'z') {
                user.setHeader("#");
            }
        }
    }



    /**
     * Sets the injected toolbar as the action bar with an up indicator and gives toolbar and
     * holder the title colour; a NullPointerException here is logged instead of crashing the
     * screen.
     */
    public void initToolbar() {

        try {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mToolbar.setBackgroundResource(R.color.main_title_color);
            mToolbarHolder.setBackgroundResource(R.color.main_title_color);
        } catch (NullPointerException exception) {
            Log.e(getClass().getSimpleName(), "toolbar is null!");
        }
    }



    /**
     * Must run after injection, since setUp receives the injected drawer layout and toolbar.
     */
    private void initDrawer() {

        navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        navigationDrawer.setUp(mDrawerLayout, mToolbar);
    }

    /**
     * Fragment on screen; on the first selection it is a new empty base fragment, which gives
     * switchFragment something to hide.
     */
    private DorrinexFragment currentFragment = null;

    @Override
    public void onItemSelected(int position) {

        DorrinexFragment newFragment = null;

        currentPosition = position;

        switch (position) {
            case 0:

                if (mToolbar != null) {
                    // The hint icon is shown when there are unread messages or exactly one pending
                    // item, otherwise the plain menu icon.
                    if (NavigationAdapter.unreadMessageCount > 0 || NavigationAdapter.pendingCount == 1)
                        mToolbar.setNavigationIcon(R.drawable.menu_hint);
                    else
                        mToolbar.setNavigationIcon(R.drawable.menu);
                    mToolbar.setTitle("首页");
                }

                // Home uses a shared instance and is told to refresh when it next resumes; the
                // other pages get a new fragment on each selection.
                newFragment = HomeFragment.getInstance();

                ((HomeFragment)newFragment).refreshOnResume();

                break;

            case 1:
                newFragment = WatchManagerFragment.newInstance();

                break;

            case 2:
                // Opening information zeroes the unread count that the toolbar hint icon reads.
                NavigationAdapter.unreadMessageCount = 0;
                newFragment = InformationFragment.newInstance();

                break;

            case 3:
                newFragment = SettingsFragment.newInstance();
                break;

            default:
                newFragment = SettingsFragment.newInstance();
        }

        if (currentFragment == null)
            currentFragment = new DorrinexFragment();

        if (newFragment != null) {

            switchFragment(currentFragment, newFragment);

            currentFragment = newFragment;
        }
    }

    /**
     * Compares with currentFragment rather than fromFragment, so choosing the page already shown
     * does nothing. Otherwise it hides the old fragment, adds the new one to the container on
     * first use or shows it if already added, with a fade. An already resumed fragment gets
     * onSessionChanged, because hide and show do not run its resume again.
     */
    public void switchFragment(DorrinexFragment fromFragment, DorrinexFragment toFragment) {
        if (currentFragment != toFragment) {
            currentFragment = toFragment;
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction().setCustomAnimations(
                            android.R.anim.fade_in, R.anim.fade_out);
            if (!toFragment.isAdded()) { // 先判断是否被add过
                transaction.hide(fromFragment).add(R.id.base_fragment_container, toFragment).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(fromFragment).show(toFragment).commit(); // 隐藏当前的fragment，显示下一个
            }

            if (toFragment.isResumed()) {
                toFragment.onSessionChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {

        if (currentFragment != null) {
            if (currentFragment instanceof DorrinexFragment) {

                // Every back press marks gesture verification as needed for the next resume.
                Prefs.saveGestureVerify(this, true);

                // The fragment may consume back; only a false return lets the activity finish or
                // pop normally.
                if (!currentFragment.onBackPressed())
                    super.onBackPressed();
            } else {
                navigationDrawer.selectItem(0);
                invalidateOptionsMenu();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Reselects the saved position before the default restore; a missing key gives 0 (home).
        navigationDrawer.selectItem(savedInstanceState.getInt("position"));

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the drawer position is written, under the key onRestoreInstanceState reads.
        outState.putInt("position", navigationDrawer.getCurrentPosition());
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        menu.clear();

        super.onPrepareOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();

        Boolean res = false;
        switch (navigationDrawer.getCurrentPosition()) {
            case 0:

                // While home is refreshing the remembered item keeps spinning and no menu is
                // inflated.
                if (isRefreshing && refreshMenuItem != null) {
                    startRefreshAnimation(refreshMenuItem);
                } else {
                    stopRefreshAnimation();
                    inflater.inflate(R.menu.menu_home, menu);
                }

                break;
            case 1:
                if (isRefreshing) {

                    stopRefreshAnimation();
                }

                inflater.inflate(R.menu.menu_home, menu);
                break;
            case 2:
                if (isRefreshing) {

                    stopRefreshAnimation();
                }

                inflater.inflate(R.menu.menu_information, menu);

                break;
            case 3:
                if (isRefreshing) {

                    stopRefreshAnimation();
                }
                break;

            default:
                if (isRefreshing) {

                    stopRefreshAnimation();
                }

                inflater.inflate(R.menu.menu_home, menu);

        }
        return res;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("NewApi")
    private void startRefreshAnimation(MenuItem item) {
        stopRefreshAnimation();

        refreshMenuItem = item;

        ImageView iv = (ImageView) getLayoutInflater().inflate(R.layout.action_view, null);

        if (iv != null)
            iv.setVisibility(View.GONE);

        iv.setImageResource(R.drawable.ic_action_refresh);

        refreshMenuItem.setActionView(iv);

        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.refresh);
        rotation.setRepeatMode(Animation.RESTART);
        rotation.setRepeatCount(Animation.INFINITE);

        iv.startAnimation(rotation);
    }

    @SuppressLint("NewApi")
    private void stopRefreshAnimation() {
        isRefreshing = false;

        if (refreshMenuItem != null) {
            View iv = refreshMenuItem.getActionView();

            if (iv != null) {
                iv.clearAnimation();
                refreshMenuItem.setActionView(null);
            }

        }

    }

    /**
     * 30000 ms, so a refresh spin is stopped after 30 seconds whatever the server returns.
     */
    private final long refreshDelay = 30000;

    /**
     * Uses a new Handler on the calling thread's looper to stop the spin once the delay has
     * passed.
     */
    private void scheduleStopRefresh() {
        Handler handler = new Handler();

        Runnable task = new Runnable() {
            @Override
            public void run() {
                stopRefreshAnimation();
            }
        };

        handler.postDelayed(task, refreshDelay);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_home_menu:
                isRefreshing = true;
                startRefreshAnimation(item);
                scheduleStopRefresh();
                List<Watch> wa_list =WatchDao.findAllWatch();
                if(wa_list == null || wa_list.size() < 1){
                    ToastUtils.showToast(context, getString(R.string.text_no_watch_bind));
                }else{
                    requestLastAddress();
                }
                break;
            case R.id.action_information_delete:
                Log.i(logTag,"total==="+totalNumber);
                if(totalNumber >= 1)
                    showConfirmDialog(getString(R.string.app_name), getString(R.string.delete_message));
                break;
            case R.id.action_watch_manager_add:

                List<Watch> wa_lst =WatchDao.findAllWatch();

                if(wa_lst != null && wa_lst.size() >= 4) {
                    ToastUtils.showToast(context, getString(R.string.text_watch_bind_limit));
                }else{
                    MipcaActivityCapture.startCapture(context, true);
                }

                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean down = event.getAction()== KeyEvent.ACTION_DOWN;
        // The menu key is routed straight to onKeyDown or onKeyUp by action, skipping the default
        // dispatch.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return down ? onKeyDown(keyCode, event) : onKeyUp(keyCode, event);
        }
        else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                break;
            case KeyEvent.KEYCODE_BACK:
                // No break: back stores the gesture flag and then falls through to the default
                // handling.
                Prefs.saveGestureVerify(this, true);
            default:
                res = super.onKeyDown(keyCode, event);
        }

        return res;
    }

    /**
     * Requests the watch's last address with 0L as the second argument; success only toasts that
     * the command was sent.
     */
    private void requestLastAddress(){
        String userToken = Prefs.getUserToken(context);
        WatchApi.createWatchService().getWatchLastAddress(userToken, 0L, new Callback() {
            @Override
            public void success(Object o, Response response) {
                handleWatchAddress((WatchAddress)o, response);
            }

            public void handleWatchAddress(WatchAddress rsp, Response resp){
                if (rsp.isFunctionOK()) {
                    ToastUtils.showToast(context, getString(R.string.text_get_watch_address_command_send));
                } else {
                    final int errorCode = rsp.getResultCode();
                    TokenErrorHandler.handleErrorCode(HomeActivity.this, errorCode);
                    ToastUtils.showToast(context, rsp.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitError.Kind errKind = error.getKind();
                String errorText = getString(R.string.server_error_DEFAULT) + "error code:"+errKind.ordinal();
                ToastUtils.showToast(context, errorText);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // isActive is true only between onStart and onStop, that is while the activity is visible.
        isActive = true;
        Log.i(logTag, "onStart isActive==="+isActive);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
        Log.i(logTag, "onStop isActive==="+isActive);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WatchApplication.getBus().register(this);

        // One second later, and only on home, the same rule as onItemSelected picks the hint or
        // plain icon.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mToolbar != null && currentPosition==0) {
                    if (NavigationAdapter.unreadMessageCount > 0 || NavigationAdapter.pendingCount == 1)
                        mToolbar.setNavigationIcon(R.drawable.menu_hint);
                    else
                        mToolbar.setNavigationIcon(R.drawable.menu);
                }
            }
        }, 1000);


        // getIntent gives the launching intent, so the type extra is the same on every resume; a
        // non-zero currentPosition overrides it, and selectItem runs again each time.
        Intent intent = getIntent();

        if(intent !=null){
            int selected_position = intent.getIntExtra("type", 0);
            if(currentPosition!=0) {
                navigationDrawer.selectItem(currentPosition);
            }else {
                navigationDrawer.selectItem(selected_position);
            }
        }

        // A request read from the launch intent in onCreate is consumed here, and message 1 shows
        // its dialog 2 s later.
        if(requireFlag != 0){
            requireFlag = 0;
            Message msg = handler.obtainMessage(1);
            handler.sendMessageDelayed(msg, 2000);
        }

        // The gesture screen opens only when the setting is on, a gesture password is stored and
        // the saved flag is true; back presses and an existing chat session set that flag.
        gestureVerifyPending = Prefs.isGestureVerified(this);

        if (AppSettings.getInstance(this).isGestureEnabled() &&
                !TextUtils.isEmpty(Prefs.getGesturePassword(this)) &&
                gestureVerifyPending) {

            openGestureVerify();

        }

    }

    private void openGestureVerify() {

        Intent intent = new Intent(this, GestureVerifyActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the gesture screen start as the root of a task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i(logTag, "取消注册透传消息处理");
        // Removing all queued messages stops a pending approval dialog from firing after
        // destruction; the listener and receiver from onCreate are then unregistered.
        handler.removeCallbacksAndMessages(null);
        ((DemoHXSDKHelper) DemoHXSDKHelper.getInstance()).unregisterOnReceiveMessageListener(messageListener);
        unregisterReceiver(homeReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the bus registration in onResume, so events reach the activity only while it
        // is resumed.
        WatchApplication.getBus().unregister(this);
    }

    protected void showConfirmDialog(String title, String message){
        // OK calls deleteNotifications; Cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.label_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNotifications();
                    }
                })
                .setNegativeButton(R.string.label_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();

    }

    /**
     * Calls the delete endpoint with an empty string as the second argument; on success it clears
     * the local notification table and sends a local broadcast, and on failure it applies token
     * handling and a toast.
     */
    private void deleteNotifications(){
        String userToken = Prefs.getUserToken(context);
        WatchApi.createWatchService().delNotifications(userToken, "", new Callback() {
            @Override
            public void success(Object o, Response response) {

                handleVoidResponse((VoidResponse)o, response);
            }

            public void handleVoidResponse(VoidResponse rsp, Response resp){
                if (rsp.isFunctionOK()) {

                    NotificationDao.clearData();
                    sendUpdateBroadcast();

                } else {
                    final int errorCode = rsp.getResultCode();
                    TokenErrorHandler.handleErrorCode(HomeActivity.this, errorCode);

                    ToastUtils.showToast(context, rsp.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitError.Kind errKind = error.getKind();
                String errorText = getString(R.string.server_error_DEFAULT) + "error code:"+errKind.ordinal();
                ToastUtils.showToast(context, errorText);
            }
        });

    }

    private void sendUpdateBroadcast()
    {
        Intent intent = new Intent("action_update_information_notification");
        // LocalBroadcastManager delivers this action only to receivers inside this app process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(logTag, "onRestart");
    }

    /**
     * Starts the chat logout, which finishes asynchronously, and clears session data and the
     * notification table without waiting for it.
     */
    public void logoutAndClear(){
        logoutEaseMob();
        SessionCleaner.clearSession(this);
        NotificationDao.clearData();
        SessionCleaner.clearSession(this);
    }

    /**
     * Logs out and clears data, asks the application to finish its activities, then starts the
     * login screen.
     */
    public void returnToLogin() {
        logoutAndClear();
        WatchApplication.getInstance().finishAllActivities();
        startActivity(new Intent(this, com.dorrinex.android.kidswatch.ui.login.LoginActivity.class));
    }

    /**
     * Loads new system messages from the secondary service and shows a non-cancelable dialog for
     * each one whose id has no true flag in ConfigStore. The positive button only closes; the
     * negative one stores true under the id's string, so that message is skipped on later loads.
     * On failure nothing happens and the initialized flag stays set.
     */
    private void showSysMessages() {
        WatchApi.createWatchServiceSecondary().loadNewSysmsg(new Callback() {
            @Override
            public void success(Object o, Response response) {
                handleSysmsg((LoadSysmsgResponse)o, response);
            }

            public void handleSysmsg(final LoadSysmsgResponse rsp, Response resp){

                // Cleared before the data check, so even an empty reply stops later onCreate calls
                // from fetching again.
                WatchApplication.initialized = false;

                // check the old local record first
                if( rsp.getData() != null) {
                    for( int i = 0; i < rsp.getData().size(); i++){
                        // The key is the id turned into a string, so id 42 is stored and looked up
                        // as "42", with false when it has never been set.
                        boolean handled = ConfigStore.getBoolean(HomeActivity.this, ""+rsp.getId(i), false);
                        if (!handled) {

                            System.out.println("--------------- rsp.getId(i)-------------" + rsp.getId(i));
                            System.out.println("--------------- rsp.getTitle(i)-------------" + rsp.getTitle(i));

                            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                            builder.setTitle(rsp.getTitle(i));
                            builder.setMessage(rsp.getContent(i));

                            builder.setPositiveButton("确定", null);

                            // Copies the loop index into a final local so the listener, which runs
                            // later, records the id of its own message.
                            final int capturedIndex = i;
                            builder.setNegativeButton("不再提醒", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ConfigStore.setBoolean(HomeActivity.this, ""+rsp.getId(capturedIndex), true);
                                }
                            });

                            // Back and outside touches cannot close these dialogs; only one of the
                            // two buttons can.
                            builder.setCancelable(false);

                            builder.show();
                        }

                    }

                }

            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

    }

}
