/*
 * Wraps the single taskCmd value that setFaceTask reads from JSON; a value of 3 prints as
 * TaskParam{taskCmd=3}.
 */
package com.hikvision.smarteyes.smartdev.data;

/**
 * 人脸任务参数（setFaceTask的JSON）：taskCmd 0 停止，1/2 检测，3 比对，4 人证，5 读身份证。
 */
public class TaskParam {
    private int taskCmd;

    public int getTaskCmd() {
        return taskCmd;
    }

    public void setTaskCmd(int taskCmd) {
        this.taskCmd = taskCmd;
    }

    @Override
    public String toString() {
        return "TaskParam{taskCmd=" + taskCmd + "}";
    }
}
