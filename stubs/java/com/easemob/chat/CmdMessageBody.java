package com.easemob.chat;

/**
 * Stand-in for the EaseMob SDK's CmdMessageBody: the body of a command message, whose action names
 * what the sender asks for (e.g. "WATCH_STATUS"); the rest is in the message's attributes.
 */
public class CmdMessageBody extends MessageBody {

    public String action;

    public CmdMessageBody(String action) {
        this.action = action;
    }
}
