package com.melrovo.communicate.bean;

/**
 * State of the device's request server: 1 while it serves requests, 0 once it has stopped or
 * could not start.
 */
public class ServerStatus {
    private final int status;

    public ServerStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
