/*
 * Carries one callback result to a CallbackDataListener: a command code, a type, a text payload
 * and an optional ParcelFileDescriptor. writeDataToPfd copies a byte array into Android shared
 * memory through MemoryFile and keeps a duplicated descriptor to it in pfd, so the bytes can be
 * handed over as a descriptor rather than inline.
 */
package com.hikvision.smarteyes.service;

import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CallbackDataBean {

    /**
     * Null until writeDataToPfd succeeds or setPfd is called.
     */
    private ParcelFileDescriptor pfd;
    private int cmd;
    private String data;
    private int type;

    /**
     * type is left out of this text.
     */
    @Override
    public String toString() {
        return "CallbackDataBean{" +
                "pfd=" + pfd +
                ", cmd=" + cmd +
                ", data='" + data + '\'' +
                '}';
    }

    public void writeDataToPfd(byte[] data) {
            MemoryFile memoryFile = null;
            OutputStream os = null;
            try {
                // The region is sized to exactly data.length, so the whole array fits with nothing
                // left over.
                memoryFile = new MemoryFile("data", data.length);
                os = memoryFile.getOutputStream();
                os.write(data);
                // MemoryFile does not expose its descriptor publicly, so it is fetched by reflection
                Method method = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
                FileDescriptor descriptor = (FileDescriptor) method.invoke(memoryFile);
                // dup gives an independent descriptor, so pfd still refers to the shared memory
                // after the finally block closes the MemoryFile and its own descriptor.
                pfd = ParcelFileDescriptor.dup(descriptor);
                Log.i("CallbackDataBean", "writeDataToPfd: write pfd = " + pfd);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (memoryFile != null) {
                    memoryFile.close();
                }
            }


    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ParcelFileDescriptor getPfd() {
        return pfd;
    }

    public void setPfd(ParcelFileDescriptor pfd) {
        this.pfd = pfd;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
