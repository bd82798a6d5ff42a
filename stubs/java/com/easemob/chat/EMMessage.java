package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the EaseMob SDK's EMMessage: a message of the chat service with its sender, its
 * body and its typed attributes. A message is built with its sender and body, and setAttribute
 * adds the attributes; the get*Attribute methods throw EaseMobException when the message has no
 * attribute of that name and type.
 */
public class EMMessage {

    private final String from;
    private final MessageBody body;
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public EMMessage(String from, MessageBody body) {
        this.from = from;
        this.body = body;
    }

    public String getFrom() {
        return from;
    }

    public MessageBody getBody() {
        return body;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public void setAttribute(String name, int value) {
        attributes.put(name, value);
    }

    public void setAttribute(String name, boolean value) {
        attributes.put(name, value);
    }

    public String getStringAttribute(String name) throws EaseMobException {
        return attribute(name, String.class);
    }

    public int getIntAttribute(String name) throws EaseMobException {
        return attribute(name, Integer.class);
    }

    public boolean getBooleanAttribute(String name) throws EaseMobException {
        return attribute(name, Boolean.class);
    }

    private <T> T attribute(String name, Class<T> type) throws EaseMobException {
        Object value = attributes.get(name);
        if (!type.isInstance(value)) {
            throw new EaseMobException("no " + type.getSimpleName() + " attribute: " + name);
        }
        return type.cast(value);
    }
}
