/*
 * Carries one EventBus prompt: a message type and a string resource id, both fixed at construction
 * because there are no setters.
 */
package com.hikvision.smarteyes.data;

/**
 * EventBus提示消息：msgType 1 普通提示（4秒内只显示一次），2 状态提示；data 为字符串资源id。
 */
public class EventMessage {
    private int msgType;
    private int data;

    public EventMessage(int msgType, int data) {
        this.msgType = msgType;
        this.data = data;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getData() {
        return data;
    }
}
