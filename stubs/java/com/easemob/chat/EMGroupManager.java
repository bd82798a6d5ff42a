package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

/**
 * Stand-in for the EaseMob SDK's EMGroupManager: the logged-in user's chat groups. The stand-in
 * service has no groups, so loading them finds none.
 */
public class EMGroupManager {

    private static final EMGroupManager instance = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return instance;
    }

    /** Loads the stored groups; the stand-in service stores none. */
    public void loadAllGroups() {
    }

    public void getGroupsFromServer() throws EaseMobException {
        if (EMChatManager.getInstance().getCurrentUser() == null) {
            throw new EaseMobException("not logged in");
        }
    }
}
