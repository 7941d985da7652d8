/*
 * A mutable bean holding one server registration's connection settings, credentials and status.
 * Gson stores it, and the user name, password and ISUP key are written encrypted through
 * Encryption. Fields without @SerializedName use their m-prefixed field names as JSON keys. Most
 * setters return this so calls can be chained. equals and hashCode use the same six connection
 * fields, so two objects with the same target and credentials compare equal whatever their status.
 * clear resets those fields, along with device name and online flag, for reuse.
 */
package com.melrovo.storage.bean;

import com.melrovo.storage.adapter.Encryption;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/***
 * 服务器注册参数
 */
public class ServerParam implements Cloneable {
    /**
     * These are not read anywhere in this class.
     */
    public static final String ISUP_KEY = "isupKey";
    public static final String PROTOCOL_VERSION = "protocolVersion";
    //IP地址类型，v4:0,v6:1
    public static final int IP_V4 = 0;
    public static final int IP_V6 = 1;
    /**
     * This value lies outside the v4/v6 comment above, but setAddressType accepts it because it is
     * not below IP_V4.
     */
    public static final int IP_HOSTNAME = 2;

    private static final long serialVersionUID = 1L;
    //设备名称
    private String mDeviceName;
    //地址类型
    private int mAddressType = IP_V4;
    //服务器地址
    @SerializedName("serverIp")
    private String serverIp = null;
    //主机名
    private String mHostName = null;
    //服务器端口
    private int port;
    //用户名
    @JsonAdapter(Encryption.class)
    private String mUserName;
    //用户密码
    @JsonAdapter(Encryption.class)
    private String mPassword;
    //接入协议版本
    private String mProtocolVersion;

    /**
     * This flag is not part of equals, hashCode, toString or clear, so it survives a clear().
     */
    public boolean isEzEnable() {
        return ezEnable;
    }

    public void setEzEnable(boolean ezEnable) {
        this.ezEnable = ezEnable;
    }

    //是否开启萤石
    private boolean ezEnable = false;

    //ISUP KEY
    @JsonAdapter(Encryption.class)
    private String mIsupKey = "";

    //当前注册状态
    private int mRegisterStatus;

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    /**
     * errCode and errMsg sit outside equals, hashCode and clear. errMsg starts as "", so getErrMsg
     * returns null only after setErrMsg(null).
     */
    private int errCode;
    private String errMsg = "";

    //是否曾经或者现在注册成功
    private boolean mWasOnLine = false;


    public String getProtocolVersion() {
        return mProtocolVersion;
    }

    public void setProtocolVersion(String mProtocolVersion) {
        this.mProtocolVersion = mProtocolVersion;
    }

    public String getIsupKey() {
        return mIsupKey;
    }

    public void setIsupKey(String mIsupKey) {
        this.mIsupKey = mIsupKey;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public ServerParam setDeviceName(String mDeviceName) {
        this.mDeviceName = mDeviceName;
        return this;
    }

    public int getAddressType() {
        return mAddressType;
    }

    /**
     * Negative values are ignored and the current type is kept, e.g. setAddressType(-1) leaves
     * IP_V4. There is no upper bound, so 5 is stored.
     */
    public ServerParam setAddressType(int mAddressType) {
        if (mAddressType >= ServerParam.IP_V4) {
            this.mAddressType = mAddressType;
        }
        return this;
    }

    public String getHostName() {
        return mHostName;
    }

    public ServerParam setHostName(String mHostName) {
        this.mHostName = mHostName;
        return this;
    }

    public int getPort() {
        return port;
    }

    public ServerParam setPort(int port) {
        this.port = port;
        return this;
    }

    public String getUserName() {
        return mUserName;
    }

    public ServerParam setUserName(String mUserName) {
        this.mUserName = mUserName;
        return this;
    }

    public String getPassword() {
        return mPassword;
    }

    public ServerParam setPassword(String mPassword) {
        this.mPassword = mPassword;
        return this;
    }

    public String getServerIp() {
        return serverIp;
    }

    /**
     * This returns void, unlike the other setters, so it cannot sit inside a chain.
     */
    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getRegisterStatus() {
        return mRegisterStatus;
    }

    public ServerParam setRegisterStatus(int mRegisterStatus) {
        this.mRegisterStatus = mRegisterStatus;
        return this;
    }

    public boolean wasOnLine() {
        return mWasOnLine;
    }

    public ServerParam setWasOnLine(boolean mWasOnLine) {
        this.mWasOnLine = mWasOnLine;
        return this;
    }

    /**
     * The output leaves out user name, password, ISUP key, host name and address type.
     */
    @Override
    public String toString() {
        return "ServerParam{" +
                "mDeviceName='" + mDeviceName + '\'' +
                ", serverIp='" + serverIp + '\'' +
                ", port=" + port +
                ", mProtocolVersion='" + mProtocolVersion + '\'' +
                '}';
    }

    /**
     * Returns true only for a non-null string of length at least 1, so a lone space counts as a
     * value.
     */
    private boolean haveValue(String obj) {
        if (obj == null) {
            return false;
        }
        return obj.length() > 0;
    }

    /**
     * Every field is a primitive or a String, so the field-by-field copy from Object.clone already
     * gives an independent object. Implementing Cloneable keeps super.clone from throwing.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Protocol version, device name, ISUP key, ez flag, register status and errors are ignored.
     * Two params that differ only in mIsupKey compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ServerParam) {
            ServerParam param = (ServerParam) obj;

            if (param.getAddressType() == getAddressType() && Objects.equals(param.getServerIp(), getServerIp())
                    && Objects.equals(param.getHostName(), getHostName()) && param.getPort() == getPort()
                    && Objects.equals(param.getUserName(), getUserName())
                    && Objects.equals(param.getPassword(), getPassword())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // This hashes the same six fields equals compares, so equal objects get equal hashes.
        return Objects.hash(mAddressType, serverIp, mHostName, port, mUserName, mPassword);
    }

    /**
     * Protocol version, ISUP key, ezEnable, register status, errCode and errMsg keep their values.
     * setAddressType(IP_V4) passes the >= 0 check, so the type does reset.
     */
    public void clear() {
        setAddressType(IP_V4);
        setServerIp(null);
        setDeviceName(null);
        setHostName(null);
        setUserName(null);
        setPassword(null);
        setPort(0);
        setWasOnLine(false);
    }
}
