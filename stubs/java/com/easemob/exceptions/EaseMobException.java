package com.easemob.exceptions;

/**
 * Stand-in for the EaseMob SDK's EaseMobException: thrown by the chat service's calls, e.g. when a
 * message has no attribute of the name and type asked for.
 */
public class EaseMobException extends Exception {

    public EaseMobException(String message) {
        super(message);
    }
}
