package com.easemob.chatuidemo.domain;

/**
 * Stand-in for the EaseMob demo's User: a contact of the chat service, with its user name, its
 * nickname and the header letter a contact list sorts it under.
 */
public class User {

    private String username;
    private String nick;
    private String header;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    @Override
    public String toString() {
        return nick == null ? username : nick;
    }
}
