package com.easemob.chat;

/**
 * Stand-in for the EaseMob SDK's MessageBody: the body of an EMMessage. The app reads only
 * command bodies (CmdMessageBody).
 */
public abstract class MessageBody {
}
