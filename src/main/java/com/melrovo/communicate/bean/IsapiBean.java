package com.melrovo.communicate.bean;

/**
 * An ISAPI message. For a request: the HTTP method, the URI with its query, the body in data and
 * the protocol it came over; the handler puts the answer body in isapiStr. For an upload
 * (createUpload): the destination in protocol and the body in isapiStr.
 */
public class IsapiBean extends RemoteData {
    private String uri;
    private String method;
    private String protocol;
    private String data;
    private String isapiStr;

    public IsapiBean(String uri, String method, String protocol, String data) {
        this.uri = uri;
        this.method = method;
        this.protocol = protocol;
        this.data = data;
    }

    /**
     * An upload to the platform under the given destination; the caller sets the body with
     * setIsapiStr.
     */
    public static IsapiBean createUpload(String dest) {
        return new IsapiBean(null, "POST", dest, null);
    }

    public String getUri() {
        return uri;
    }

    public String getMethod() {
        return method;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getData() {
        return data;
    }

    public String getIsapiStr() {
        return isapiStr;
    }

    public void setIsapiStr(String isapiStr) {
        this.isapiStr = isapiStr;
    }
}
