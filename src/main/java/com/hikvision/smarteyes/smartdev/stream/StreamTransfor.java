/*
 * Relays one camera's live stream to a TCP endpoint on the board. transforData starts a sender
 * thread and an SdkFlowFetch. Incoming packets are copied into a 1000-slot ring, and the sender
 * drains the ring, framing each packet and writing it to a socket it reopens on any error.
 * stopTransfor releases the fetch and stops the sender, and the exiting sender releases its own
 * fetch and rewinds the ring if no newer fetch has replaced it.
 */
package com.hikvision.smarteyes.smartdev.stream;

import com.hikvision.smarteyes.smartdev.hiboard.DevCons;
import com.hikvision.smarteyes.util.log.DLog;
import com.sun.jna.Structure;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

public class StreamTransfor {
    private final String TAG = "StreamTransfor";
    private IpcBean ipcBean;
    private Queue<DataBean> buffer = new ArrayDeque<>(100);
    private int writeDest = 0;
    private int readDest = 0;

    public StreamTransfor(IpcBean ipcBean){
        this.ipcBean = ipcBean;
    }

    public void setIpcBean(IpcBean ipcBean) {
        this.ipcBean = ipcBean;
    }
    /**
     * A restart stops the previous sender first and waits 100 ms, which is longer than the
     * sender's 30 ms idle sleep, so it usually sees the stop flag before the new one starts.
     */
    public void transforData(){
        if(transThread!=null){
            transThread.setStop(true);
            transThread = null;
            DLog.i(TAG, "transforData: stop old.");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        transThread = new TransThread();
        transThread.start();
        sdkFlowFetch = new SdkFlowFetch();
        transThread.fetch = sdkFlowFetch;
        sdkFlowFetch.setIpcInfo(ipcBean);
        sdkFlowFetch.init();
        sdkFlowFetch.prepareAsync(new OnPrepearListener() {
            @Override
            public void onSuccess() {
               sdkFlowFetch.startFetch(new OnFlowData() {
                   @Override
                   public void onData(int flag, byte[] pkg, int len) {
                       if(len>0){
                           // Type-1 packets are not queued, so the receiver gets only the packets
                           // that follow them.
                           if(flag==1){
                               DLog.i(TAG, "transforData-onData: first data.");
                               return;
                           }
                           addData(new DataBean(flag,pkg,len));
                       }
                   }

                   @Override
                   public void onResult(boolean isSuccess) {
                       DLog.i(TAG, "transforData-onResult: streamtrans isEnd = "+isSuccess);
                   }
               });
            }

            @Override
            public void onErr(int code, String error) {
                DLog.i(TAG, "transforData-onErr: code = "+code+",msg = "+error);
            }
        });

    }

    /**
     * Ring of DEST_SIZE slots. A null slot means nothing to read, and the writer does not check
     * the reader, so once it laps the reader it overwrites unread packets.
     */
    private final int DEST_SIZE = 1000;
    private DataBean[] dataBeans = new DataBean[DEST_SIZE];
    private synchronized void addData(DataBean dataBean){
        if(writeDest>=DEST_SIZE){
            writeDest = 0;
        }
        dataBeans[writeDest] = dataBean;
        writeDest++;
    }
    /**
     * Reads and clears the slot, but advances only when it held data, so on an empty slot the
     * reader waits in place for the writer.
     */
    private synchronized DataBean readData(){
        if(readDest>=DEST_SIZE){
            readDest = 0;
        }
        DataBean bean = dataBeans[readDest];
        dataBeans[readDest] = null;
        if(bean!=null){
            readDest++;
        }
        return bean;
    }

    /**
     * The 200 ms sleep gives the sender thread time to leave its loop before this returns.
     */
    public void stopTransfor(){
        if(sdkFlowFetch!=null){
            sdkFlowFetch.release();
        }

        if(transThread!=null){
            transThread.setStop(true);
            transThread = null;
        }
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        DLog.i(TAG, "stopTransfor: end.");
    }
    long time = 0;
    private TransThread transThread;
    private SdkFlowFetch sdkFlowFetch;
    /**
     * Sender thread. It keeps one socket and at most one packet in hand, and fetch records which
     * SdkFlowFetch it must release on exit.
     */
    class TransThread extends Thread{
        volatile boolean isStop = false;
        SdkFlowFetch fetch; // the fetch started with this sender
        public void setStop(boolean stop) {
            isStop = stop;
        }

        @Override
        public void run() {
            super.run();

            Socket socket = null;

            OutputStream outputStream = null;
            DataBean dataBean = null;
            int count = 0;
            while (!isStop) {
                try {
                    // Connects lazily and reconnects after any failure, because the error path
                    // below nulls both socket and stream.
                    if(socket==null||socket.isClosed()||outputStream==null){
                        socket = new Socket(DevCons.BOARD_IP ,8010);
                        outputStream = socket.getOutputStream();
                        DLog.i(TAG, "transforData: new socket create. ");
                    }
                    // A packet whose write failed stays in dataBean and is sent again on the new
                    // socket rather than read anew.
                    if(dataBean==null){
                        dataBean = readData();
                    }
                    if(dataBean!=null){
                     byte[] bytes =    dataBean.getData(false);
                        outputStream.write(bytes);
                        outputStream.flush();
                        count++;
                        // Logs the size of one packet in every 3001 writes instead of every write.
                        if(count>3000){
                            count = 0;
                            DLog.i(TAG, "transforData: write data len = "+bytes.length);
                        }
                        dataBean = null;
                    }else{
                        try {
                            Thread.sleep(30);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DLog.i(TAG, "transforData: write data Exception e = "+e.getMessage());
                    // Any exception, connect or write, closes both ends and pauses 50 ms before
                    // the loop tries again.
                    if(outputStream!=null){
                        try {
                            outputStream.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }

                    if(socket!=null){
                        try {
                            socket.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                    socket = null;
                    outputStream = null;
                }

            }
            DLog.i(TAG, "transforData: write data end。");
            // On exit, releases the fetch started with this sender and, unless a newer fetch has
            // taken over the ring, rewinds both ring indexes.
            fetch.release();
            if (fetch == sdkFlowFetch) {
                readDest = 0;
                writeDest = 0;
            }
            if(outputStream!=null){
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(socket!=null){
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * One copied stream packet plus its type. Framing happens only when the sender calls getData.
     */
    public static class DataBean{
        private int type ;
        private byte[] data;

        public DataBean(int headType, byte[] src,int len) {
            // Copies just the first len bytes, because the SDK buffer may be larger and may be
            // reused after the callback returns.
            this.data = Arrays.copyOfRange(src, 0, len);
            this.type = headType;
        }

        public boolean isHead(){
            return type == 1;
        }

        /**
         * The flag is ignored, and every packet is framed by newpkg.
         */
        public byte[] getData(boolean newPackage){
            return newpkg();
        }
        /**
         * Prefixes the payload with its length as four big-endian bytes. For example, 300 bytes
         * gives 00 00 01 2C.
         */
        private byte[] appaned4bytes(){
            byte[] head = new byte[data.length+4];
            head[0] = (byte) (data.length>>24 & 0xff);
            head[1] = (byte) (data.length>>16 & 0xff);
            head[2] = (byte) (data.length>>8 & 0xff);
            head[3] = (byte) (data.length & 0xff);
            System.arraycopy(data,0,head,4,data.length);
            return head;
        }

        /**
         * Eight-byte header: four fixed marker bytes, a fixed two-byte field, then the payload
         * length in two big-endian bytes. For example, 1000 bytes gives 0x03 then 0xE8. Only the
         * low 16 bits of the length are written.
         */
        private byte[] newpkg(){
            int len = data.length;
            byte[] head = new byte[8+len];
            head[0] = (byte) 0x88;
            head[1] = 0x77;
            head[2] = 0x66;
            head[3] = 0x55;
            head[4] = 0x03;
            head[5] = 0x00;
            head[6] = (byte) (len>>8 & 0xff);
            head[7] = (byte) (len & 0xff);
            System.arraycopy(data, 0, head, 8, data.length);
            return head;
        }
        /**
         * Writes a fixed two-byte field, then the total length (payload plus 4) in two
         * little-endian bytes. For example, a 10-byte payload gives 14 as 0x0E 0x00.
         */
        private byte[] pkg(){
            int idLen = 2;
            byte[] head =  new byte[2+idLen+data.length];
            head[0] = 3;
            head[1] = 0;
            int len = data.length+2+idLen;
            head[2] = (byte) (len & 0xff);
            head[3] = (byte) (len >> 8 & 0xff);
            System.arraycopy(data, 0, head, 2+idLen, data.length);
            return head;
        }

        /**
         * Builds a fixed 64-byte frame. It takes the structure's bytes with byte-swapped length
         * and static fields, appends a 4-byte ID, the source bytes and a tail, and then overwrites
         * bytes 4 to 7 with a checksum over bytes 8 onward.
         */
        private byte[] appanedHead(byte[] src){
            ///head
            int head_len = 64;
            int id_len = 4;
            int tail = 4;
            int check_offset = 8;
            byte[] head =  new byte[head_len];
            byte[] tailByte = new byte[tail];
            tailByte[0] = 4;
            INTER_RET_HEAD ret_head = new INTER_RET_HEAD();
            ret_head.dwLength = revert(head_len);
            ret_head.dwStatic = revert(1);
            ret_head.write();
            byte[] bytes = new byte[ret_head.size()+4];
            ret_head.getPointer().read(0,bytes,0,ret_head.size());
            byte[] id = CommHead.htonlIntToByteArray(40);
            System.arraycopy(id,0,bytes, ret_head.size(), id_len);
            System.arraycopy(bytes,0,head,0,bytes.length);
            System.arraycopy(src,0,head,bytes.length,src.length);
            System.arraycopy(tailByte,0,head,bytes.length+src.length,tailByte.length);

            byte[] checkBytes = CommHead.htonlIntToByteArray(checkSum(check_offset,head));
            System.arraycopy(checkBytes,0,head, 4, checkBytes.length);
            return head;
        }
    }
    /**
     * Adds bytes as signed values, so 0xFF counts as -1, and starts at offset to leave the earlier
     * header bytes out.
     */
    public static int checkSum(int offset,byte[] bytes){
        int sum = 0;
        for (int i = offset; i < bytes.length; i++) {
            sum+=bytes[i];
        }
        return sum;
    }
    /**
     * Native layout read through JNA. getFieldOrder fixes the field order in memory as declared.
     */
    public static class INTER_RET_HEAD extends Structure {

        public int dwLength;
        public int dwCheckSum;
        public int dwStatic;
        public byte[] byRes = new byte[4];

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("dwLength", "dwCheckSum", "dwStatic", "byRes");
        }

    }
    /**
     * Reverses the four bytes of an int. For example, 64 (0x00000040) becomes 0x40000000.
     */
    public static int revert(int src){
        src = src<<24&0xff000000
                | src<<8&0x00ff0000
                | src>>8&0x0000ff00
                | src>>24&0x000000ff;
        return src;
    }
}
