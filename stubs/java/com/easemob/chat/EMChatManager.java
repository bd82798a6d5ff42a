package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.easemob.EMCallBack;

/**
 * Stand-in for the EaseMob SDK's EMChatManager: the session with the chat service. Login answers
 * later, on the main looper, through the EMCallBack: onSuccess for a user name and a password,
 * onError otherwise. The stand-in service keeps no conversations; incoming command messages are
 * handed on by DemoHXSDKHelper.deliver.
 */
public class EMChatManager {

    /** Error code of a login without user name or password. */
    public static final int INVALID_USER_NAME_OR_PASSWORD = 101;

    private static final EMChatManager instance = new EMChatManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String currentUser;
    private String currentUserNick;

    public static EMChatManager getInstance() {
        return instance;
    }

    public void login(final String userName, final String password, final EMCallBack callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                    callback.onError(INVALID_USER_NAME_OR_PASSWORD, "invalid user name or password");
                    return;
                }
                currentUser = userName;
                callback.onSuccess();
            }
        });
    }

    public void logout() {
        currentUser = null;
        currentUserNick = null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /** Loads the stored conversations; the stand-in service stores none. */
    public void loadAllConversations() {
    }

    public boolean updateCurrentUserNick(String nick) {
        if (currentUser == null) {
            return false;
        }
        currentUserNick = nick;
        return true;
    }
}
