package com.easemob.chat;

/**
 * Stand-in for the EaseMob SDK's EMChat: the app tells the chat service here that its UI is ready
 * for incoming messages. The stand-in hands messages on as they come (DemoHXSDKHelper.deliver), so
 * there is nothing to hold back until then.
 */
public class EMChat {

    private static final EMChat instance = new EMChat();

    public static EMChat getInstance() {
        return instance;
    }

    public void setAppInited() {
    }
}
