package com.easemob.chatuidemo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.domain.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the EaseMob demo's DemoHXSDKHelper: the app's link to the chat service. Creating
 * one makes it the instance getInstance returns; onInit gives it the context. It keeps the chat id
 * and password of the logged-in user (in the preferences file "easemob_session", so a session
 * outlives the process until logout) and the contact list in memory.
 * <p>
 * Incoming command messages: deliver(EMMessage) is where the service hands a message to the app.
 * It offers the message, on the main looper, to the registered OnReceiveMessageListeners in the
 * order they registered, until one of them returns true (consumed).
 */
public class DemoHXSDKHelper {

    private static final String PREFS_NAME = "easemob_session";
    private static final String PREF_HX_ID = "hx_id";
    private static final String PREF_PASSWORD = "password";

    private static DemoHXSDKHelper instance;

    /** Receives the command messages the chat service delivers. */
    public interface OnReceiveMessageListener {
        /** @return true if the message was consumed */
        boolean onReceiveEMMessage(EMMessage message);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnReceiveMessageListener> receiveMessageListeners = new ArrayList<OnReceiveMessageListener>();
    private Context appContext;
    private Map<String, User> contactList = new HashMap<String, User>();

    public DemoHXSDKHelper() {
        instance = this;
    }

    public static DemoHXSDKHelper getInstance() {
        return instance;
    }

    /** Called once as the app's process starts: no screen has registered a listener yet. */
    public void onInit(Context context) {
        appContext = context.getApplicationContext();
        receiveMessageListeners.clear();
    }

    /** Whether a user logged in to the chat service and has not logged out since. */
    public boolean isLogined() {
        return getHXId() != null && prefs().getString(PREF_PASSWORD, null) != null;
    }

    public Map<String, User> getContactList() {
        return contactList;
    }

    public void setContactList(Map<String, User> contactList) {
        this.contactList = contactList;
    }

    public String getHXId() {
        return prefs().getString(PREF_HX_ID, null);
    }

    public void setHXId(String hxId) {
        prefs().edit().putString(PREF_HX_ID, hxId).commit();
    }

    public void setPassword(String password) {
        prefs().edit().putString(PREF_PASSWORD, password).commit();
    }

    /** Ends the chat session; the callback answers later, on the main looper. */
    public void logout(final EMCallBack callback) {
        EMChatManager.getInstance().logout();
        setPassword(null);
        contactList = new HashMap<String, User>();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public void registerOnReceiveMessageListener(OnReceiveMessageListener listener) {
        if (!receiveMessageListeners.contains(listener)) {
            receiveMessageListeners.add(listener);
        }
    }

    public void unregisterOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListeners.remove(listener);
    }

    /** The chat service delivers an incoming message (see the class comment). */
    public void deliver(final EMMessage message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnReceiveMessageListener listener : new ArrayList<OnReceiveMessageListener>(receiveMessageListeners)) {
                    if (listener.onReceiveEMMessage(message)) {
                        return;
                    }
                }
            }
        });
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
