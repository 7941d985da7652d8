package com.melrovo.communicate.openapi;

import com.melrovo.communicate.bean.RemoteData;
import com.melrovo.communicate.bean.ServerStatus;

/**
 * Receives the state of the request server and the platform's requests whose URI is in the
 * filters. onServerData returns the answered request; its isapiStr is the answer body.
 */
public interface OnEventListener {
    void onStatus(ServerStatus status);

    RemoteData onServerData(RemoteData data);
}
