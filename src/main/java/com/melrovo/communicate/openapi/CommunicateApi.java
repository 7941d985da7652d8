package com.melrovo.communicate.openapi;

import android.content.Context;
import android.util.Log;

import com.melrovo.communicate.bean.IsapiBean;
import com.melrovo.communicate.bean.RemoteData;
import com.melrovo.communicate.bean.ServerStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import fi.iki.elonen.NanoHTTPD;

/**
 * The device's link to the managing platform. ISAPI requests arrive as HTTP requests on the port
 * of the setting communicate.isapi.port (bound to communicate.isapi.host, all interfaces when
 * unset); those whose path is among the filters go to the listener, and the isapiStr of the bean
 * it returns is the answer. sendData posts an upload to the platform at communicate.platform.url.
 */
public class CommunicateApi {
    private static final String TAG = "CommunicateApi";
    private static final String PROTOCOL = "ISAPI";

    private static CommunicateApi instance;

    private final Set<String> filters = new CopyOnWriteArraySet<>();
    private volatile OnEventListener listener;
    private IsapiServer server;

    public static synchronized CommunicateApi get() {
        if (instance == null) {
            instance = new CommunicateApi();
        }
        return instance;
    }

    /**
     * Starts the request server; a second call while it runs does nothing.
     */
    public synchronized void init(Context context) {
        if (server != null && server.isAlive()) {
            return;
        }
        int port = Integer.parseInt(System.getProperty("communicate.isapi.port", "80"));
        server = new IsapiServer(System.getProperty("communicate.isapi.host"), port);
        try {
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            notifyStatus(1);
        } catch (IOException e) {
            Log.e(TAG, "init: cannot serve on port " + port, e);
            server = null;
            notifyStatus(0);
        }
    }

    /**
     * Adds URIs whose requests go to the listener. A request matches a filter when its path
     * equals the filter's path; the query is handed on in the bean's URI.
     */
    public void addFilters(String[] uris) {
        for (String uri : uris) {
            filters.add(path(uri));
        }
    }

    public synchronized void setOnEventChangeListener(OnEventListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onStatus(new ServerStatus(server != null ? 1 : 0));
        }
    }

    /**
     * Posts the upload's isapiStr to the platform under its destination (the bean's protocol).
     * Returns 0 when the platform took it, -1 otherwise.
     */
    public int sendData(RemoteData data) {
        String platform = System.getProperty("communicate.platform.url");
        if (platform == null || !(data instanceof IsapiBean)) {
            Log.e(TAG, "sendData: no platform address or no ISAPI data");
            return -1;
        }
        IsapiBean bean = (IsapiBean) data;
        String body = bean.getIsapiStr() == null ? "" : bean.getIsapiStr();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(platform + "/" + bean.getProtocol()).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod(bean.getMethod());
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", mimeOf(body));
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            return code / 100 == 2 ? 0 : -1;
        } catch (IOException e) {
            Log.e(TAG, "sendData: platform not reached: " + e);
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public synchronized void quit() {
        if (server != null) {
            server.stop();
            server = null;
            notifyStatus(0);
        }
    }

    private void notifyStatus(int status) {
        OnEventListener eventListener = listener;
        if (eventListener != null) {
            eventListener.onStatus(new ServerStatus(status));
        }
    }

    private static String path(String uri) {
        int q = uri.indexOf('?');
        return q < 0 ? uri : uri.substring(0, q);
    }

    private static String mimeOf(String body) {
        return (body.startsWith("<") ? "application/xml" : "application/json") + "; charset=UTF-8";
    }

    private class IsapiServer extends NanoHTTPD {
        IsapiServer(String host, int port) {
            super(host, port);
        }

        @Override
        public Response serve(IHTTPSession session) {
            OnEventListener eventListener = listener;
            if (eventListener == null || !filters.contains(session.getUri())) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
            }
            // NanoHTTPD keeps the last query string on a kept-alive connection; the parameters are
            // read afresh for each request
            String query = session.getParameters().isEmpty() ? null : session.getQueryParameterString();
            String uri = query == null || query.isEmpty() ? session.getUri() : session.getUri() + "?" + query;
            String body;
            try {
                body = readBody(session);
            } catch (IOException e) {
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "");
            }
            RemoteData answer;
            try {
                answer = eventListener.onServerData(new IsapiBean(uri, session.getMethod().name(), PROTOCOL, body));
            } catch (RuntimeException e) {
                Log.e(TAG, "serve: " + uri + " failed", e);
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "");
            }
            String text = answer instanceof IsapiBean ? ((IsapiBean) answer).getIsapiStr() : null;
            if (text == null) {
                return newFixedLengthResponse(Response.Status.NOT_IMPLEMENTED, MIME_PLAINTEXT, "");
            }
            return newFixedLengthResponse(Response.Status.OK, mimeOf(text), text);
        }

        private String readBody(IHTTPSession session) throws IOException {
            String length = session.getHeaders().get("content-length");
            int left = length == null ? 0 : Integer.parseInt(length.trim());
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            InputStream in = session.getInputStream();
            byte[] chunk = new byte[4096];
            while (left > 0) {
                int n = in.read(chunk, 0, Math.min(chunk.length, left));
                if (n < 0) {
                    break;
                }
                buf.write(chunk, 0, n);
                left -= n;
            }
            return buf.toString(StandardCharsets.UTF_8.name());
        }
    }
}
