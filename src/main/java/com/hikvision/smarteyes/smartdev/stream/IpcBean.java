/*
 * Holds a camera's address, port and login credentials as parsed from setParam JSON, with value
 * equality over all four fields.
 */
package com.hikvision.smarteyes.smartdev.stream;

import java.util.Objects;

/**
 * IP摄像机的登录信息（setParam的JSON中的ipcBean）。Equal beans need no new login.
 */
public class IpcBean {
    private String ipAddress;
    private int portNo;
    private String userName;
    private String passWord;

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getPortNo() {
        return portNo;
    }

    public void setPortNo(int portNo) {
        this.portNo = portNo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IpcBean)) {
            return false;
        }
        IpcBean other = (IpcBean) o;
        // Equal only when port, address, user name and password all match, with null matching
        // null; a changed password therefore makes the bean unequal.
        return portNo == other.portNo && Objects.equals(ipAddress, other.ipAddress)
                && Objects.equals(userName, other.userName) && Objects.equals(passWord, other.passWord);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal beans hash alike and work as
        // map or set keys.
        return Objects.hash(ipAddress, portNo, userName, passWord);
    }

    @Override
    public String toString() {
        // The password is left out of this text.
        return "IpcBean{ipAddress=" + ipAddress + ", portNo=" + portNo + ", userName=" + userName + "}";
    }
}
