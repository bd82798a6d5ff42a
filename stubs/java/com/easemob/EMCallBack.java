package com.easemob;

/**
 * Stand-in for the EaseMob SDK's EMCallBack: the answer of an asynchronous call of the chat
 * service (login, logout).
 */
public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
