/*
 * Runs a TCP server that receives framed binary messages from one fixed peer, acknowledges each
 * frame and turns its body into a JSON payload for a registered listener. startServer launches
 * ServerThread, which retries binding every 5 s and then loops on accept; each accepted socket is
 * handed to processSmartData, whose read loop on a pool thread calls dispatchData once per
 * complete frame, itself queued on the pool. The sockets list is shared by the accept thread, the
 * worker threads and stopServer, and each access is guarded by the instance monitor. stopServer
 * clears the thread's flag before closing the server socket, which makes the blocking accept
 * throw, and then closes every tracked client socket.
 */
package com.hikvision.smarteyes.smartdev.hiboard;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.google.gson.Gson;
import com.hikvision.smarteyes.db.FaceBuildMgr;
import com.hikvision.smarteyes.db.FaceDBHelper;
import com.hikvision.smarteyes.db.FaceInfo;
import com.hikvision.smarteyes.service.CallbackDataBean;
import com.hikvision.smarteyes.service.CallbackDataListener;
import com.hikvision.smarteyes.util.SPUtils;
import com.hikvision.smarteyes.util.ThreadPoolUtil;
import com.hikvision.smarteyes.util.log.DLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lazy singleton: the first getInstance call creates the object, and destroy drops the reference
 * so the next call builds a new one with no listener and no running thread.
 */
public class HiAlarmServer {

    private final static String TAG = "HiAlarmServer";
    private static HiAlarmServer instance;
    /**
     * Read at dispatch time for every frame except feature frames; while it is null, decoded
     * results are discarded.
     */
    private CallbackDataListener callbackDataListener;

    private ServerSocket mServerSocket = null;
    /**
     * Client sockets currently being served: the accept thread adds them, each worker removes its
     * own in its finally block, and stopServer closes and clears them all.
     */
    private List<Socket> sockets = new ArrayList<>();

    /**
     * A non-null value means a server thread is running; startServer uses it as its guard and
     * stopServer clears it.
     */
    ServerThread serverThread = null;

    private boolean isCloudFaceBuild = false;

    private Map<String, FaceKeyPointInfo> faceKeyPointInfoMap = new HashMap<>();

    private HiAlarmServer() {
    }

    public static HiAlarmServer getInstance() {
        if (instance == null) {
            instance = new HiAlarmServer();
        }
        return instance;
    }

    /**
     * Because dispatchData reads the field when each frame is handled, a new listener applies to
     * every frame dispatched after this call.
     */
    public void setCallbackDataListener(CallbackDataListener callbackDataListener) {
        this.callbackDataListener = callbackDataListener;
    }

    /**
     * Returns without doing anything if a server thread already exists, so repeated calls never
     * create a second listener on the port.
     */
    public synchronized void startServer() {
        if (serverThread != null) {
            return;
        }

        // Drops any entries left over from an earlier run before the new thread begins adding to
        // the list.
        sockets.clear();
        serverThread = new ServerThread();
        // The flag must be set before start, because run checks it straight away and would exit at
        // once if it were still false.
        serverThread.setCanAccecptClient(true);
        serverThread.start();
    }

    public synchronized void stopServer() {
        Log.i(TAG, "stopServer: stopServer enter");
        if (null != serverThread) {
            // The flag is cleared before the server socket is closed and nulled; otherwise the
            // accept loop, woken by the close, would find the field null and bind a new socket.
            serverThread.setCanAccecptClient(false);
            serverThread = null;
            try {
                if (null != mServerSocket) {
                    mServerSocket.close();
                }
                mServerSocket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, "stopServer: stopServer end");
        // Closing each client's streams and socket makes its worker's blocking read throw, so the
        // worker runs its finally block; its removal from the list waits for this method's monitor
        // and then finds nothing to remove.
        for (int i = 0; i < sockets.size(); i++) {
            if (sockets.get(i) != null) {

                try {
                    sockets.get(i).getInputStream().close();
                } catch (IOException e) {
                    DLog.e(TAG,"stopServer: close scket e = " + e.getMessage());
                }

                try {
                    sockets.get(i).getOutputStream().close();
                } catch (IOException e) {
                    DLog.e(TAG,"stopServer: close scket e = " + e.getMessage());
                }

                try {
                    sockets.get(i).close();
                } catch (IOException e) {
                    DLog.e(TAG,"stopServer: close scket e = " + e.getMessage());
                }
            }
        }

        sockets.clear();
    }

    /**
     * Leaves any running server thread alone; only the listener and the singleton reference are
     * dropped, so frames still arriving are decoded but their results go nowhere.
     */
    public void destroy() {
        callbackDataListener = null;
        instance = null;
    }

    /**
     * Upper bound on a frame body; a header announcing a larger body ends the connection.
     */
    private final static int MAX_SMART_DATA_SIZE = 10 * 1024 * 1024;//10M

    private class ServerThread extends Thread {
        /**
         * Volatile so that a value written by stopServer on another thread is seen by both loops
         * in run.
         */
        private volatile boolean canAccecptClient = false;

        public void setCanAccecptClient(boolean canAccecptClient) {
            this.canAccecptClient = canAccecptClient;
        }

        @Override
        public void run() {
            DLog.i(TAG, "ServerThread start.thread = " + getName());
            // First phase: keep retrying the bind until it succeeds or the flag is cleared.
            while (canAccecptClient) {
                //循环重试，直到端口创建并绑定成功
                try {
                    // Binds the fixed port on the fixed local address with a backlog of 50 pending
                    // connections.
                    mServerSocket = new ServerSocket(DevCons.BOARD_UPLOAD_PORT, 50, InetAddress.getByName(DevCons.ALARM_IP));//申请端口

                    DLog.i(TAG, "server socket create successful!");
                    break;
                } catch (Exception e) {
                    DLog.i(TAG, "server socket create e=" + e.toString());
                    try {
                        // An interrupt during the pause is swallowed and the retry loop simply
                        // goes on.
                        sleep(5000);
                    } catch (InterruptedException e1) {

                    }
                }
            }

            // Reached only when the flag was cleared before any bind succeeded.
            if (mServerSocket == null) {
                DLog.e(TAG, "server socket create failure!");
                canAccecptClient = false;
                return;
            }

            while (canAccecptClient) {
                Socket socket = null;
                //接收客户端请求（阻塞式方法accept()）。
                try {
                    // Binds again if the field has been cleared while the flag is still true.
                    if (null == mServerSocket) {
                        mServerSocket = new ServerSocket(DevCons.BOARD_UPLOAD_PORT, 50, InetAddress.getByName(DevCons.ALARM_IP));//申请端口
                    }
                    DLog.i(TAG, "server socket start accept!");
                    // Blocks until a client connects; any exception, including the one caused by
                    // stopServer closing the socket, is logged and leaves socket null.
                    socket = mServerSocket.accept();
                } catch (Exception e) {
                    DLog.i(TAG, "accept e=" + e.toString());
                }

                DLog.i(TAG, "canAccecptClient[" + canAccecptClient + "],socket is null[" + (null == socket) + "]");

                // The flag is checked again because accept can return just after a stop.
                if (canAccecptClient && socket != null) {
                    DLog.i(TAG, "new host from addr: " + socket.getInetAddress().getHostAddress());
                    // Only connections from this one peer address are kept and served; others are
                    // closed.
                    if (socket.getInetAddress().getHostAddress().equals(DevCons.BOARD_LOGIN_IP)) {
                        synchronized (HiAlarmServer.this) {
                            sockets.add(socket);
                        }
                        // Returns at once, as reading happens on a pool thread, so the loop goes
                        // straight back to accept and several clients can be served at the same
                        // time.
                        processSmartData(socket);
                    } else {
                        try {
                            // Connections from any other address are closed without reading any
                            // data.
                            socket.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }

            DLog.i(TAG, "server socket end!");
            try {
                if (mServerSocket != null) {
                    mServerSocket.close();
                }
            } catch (IOException e) {

            } finally {
                mServerSocket = null;
            }

        }
    }

    /**
     * Serves one connection: it repeatedly reads a 16-byte header and the body it announces,
     * dispatches the body and writes an acknowledgement. Any bad header, bad length, timeout or
     * short body ends the loop, and a final -1 reply is sent. All streams and the socket are
     * closed in the finally block, and the socket is then removed from the shared list.
     */
    private void processSmartData(final Socket socket) {
        ThreadPoolUtil.getInstance().exe(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    inputStream = socket.getInputStream();
                    outputStream = socket.getOutputStream();
                    // A single reply header is reused for every acknowledgement on this
                    // connection.
                    AlarmRetHeader alarmRetHeader = new AlarmRetHeader();

                    // isConnected stays true once a socket has connected, even after the peer
                    // closes it, so the loop ends only through one of the breaks or an exception.
                    while (socket.isConnected()) {

                        // Block until the whole 16-byte header is read. A peer that closes the
                        // connection ends the reads early, and the count check below ends the loop.
                        byte[] headBuf = new byte[AlarmHeader.arraySize];
                        int count = 0;
                        int headCount;
                        // read returns -1 at end of stream and 0 is never expected here, so a
                        // closed peer leaves count below 16 and the check below breaks out.
                        while (count < AlarmHeader.arraySize && (headCount = inputStream.read(headBuf, count, AlarmHeader.arraySize - count)) > 0) {
                            count += headCount;
                        }
                        if (count == AlarmHeader.arraySize) {
                            AlarmHeader alarmHeader = AlarmHeader.createFromBuf(headBuf);
                            // Only data types 1 to 9 are accepted; any other value ends the
                            // connection.
                            if (alarmHeader.getDataType() > 0 && alarmHeader.getDataType() <= 9) {
                                // The length field counts the header too. For example, a length of
                                // 1040 gives a body of 1024 bytes, and a length of 16 or less
                                // gives zero or a negative value, which is rejected.
                                int dataLen = alarmHeader.getLength() - AlarmHeader.arraySize;
                                if (dataLen <= MAX_SMART_DATA_SIZE && dataLen > 0) {
                                    // 等待所有数据
                                    long startTime = System.currentTimeMillis();
                                    boolean bReadPacketOK = false;
                                    // Poll for up to about 1 s until the body starts to arrive; the
                                    // reads below block for the rest, as a body can be larger than
                                    // the socket's receive buffer. If none of it is there in time,
                                    // the connection is dropped.
                                    while (true) {
                                        if (inputStream.available() > 0) {
                                            bReadPacketOK = true;
                                            break;
                                        }
                                        Log.i(TAG, "run: available = " + inputStream.available());
                                        Thread.sleep(1);
                                        if (System.currentTimeMillis() - startTime > 1000) {
                                            break;
                                        }
                                    }

                                    if (bReadPacketOK) {
                                        // The body is pulled in 1 KB chunks and copied into a
                                        // buffer sized exactly to the announced length.
                                        byte[] readBody = new byte[1024];
                                        byte[] smartData = new byte[dataLen];
                                        int index = 0;
                                        do {
                                            // 只读取本包剩余的数据
                                            int bodyCount = inputStream.read(readBody, 0, Math.min(readBody.length, dataLen - index));
                                            if (bodyCount > 0) {
                                                System.arraycopy(readBody, 0, smartData, index, bodyCount);
                                                index += bodyCount;
                                            } else {
                                                break;
                                            }
                                        } while (index < dataLen);
                                        // End of stream in the middle of a body leaves index short
                                        // and ends the connection.
                                        if (index < dataLen) {
                                            DLog.i(TAG, "processSmartData read body error.");
                                            break;
                                        }

                                        BaseSmartInfo baseSmartInfo = new BaseSmartInfo(alarmHeader.getDataType(), smartData);

                                        // dispatchData only queues the work, so the
                                        // acknowledgement below goes out before the body is
                                        // decoded or handed to the listener.
                                        dispatchData(baseSmartInfo);
                                        // A return value of 1 acknowledges each frame that was
                                        // fully received.
                                        alarmRetHeader.setRetVal(1);
                                        byte[] alarmRetBuffer = alarmRetHeader.createSendBuf();
                                        outputStream.write(alarmRetBuffer);
                                        outputStream.flush();
                                    } else {
                                        DLog.i(TAG, "processSmartData wait read available is timeout.");
                                        break;
                                    }
                                } else {
                                    DLog.i(TAG, "processSmartData data len is error.");
                                    break;
                                }
                            } else {
                                DLog.i(TAG, "processSmartData header type error.");
                                break;
                            }
                        } else {
                            DLog.i(TAG, "processSmartData read header error.");
                            break;
                        }
                    }

                    // Sent only when the loop ends through a break; if an exception was thrown,
                    // this is skipped and the socket is simply closed.
                    alarmRetHeader.setRetVal(-1);
                    byte[] alarmRetBuffer = alarmRetHeader.createSendBuf();
                    outputStream.write(alarmRetBuffer);
                    outputStream.flush();
                    DLog.i(TAG, "processSmartData: close this socket.");
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    if (inputStream != null){
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (outputStream != null){
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (socket != null){
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Locks the same monitor as the accept thread and stopServer so that the list
                    // is never changed by two threads at once.
                    synchronized (HiAlarmServer.this) {
                        sockets.remove(socket);
                    }
                }
            }
        });
    }

    /**
     * Decodes one frame body on a pool thread according to its data type and sends the listener a
     * bean with a command code: 100 identify, 101 attributes, 102 or 103 capture, 104 defend-fake,
     * 107 position, 108 key points. Feature frames go to FaceBuildMgr instead and produce no
     * callback. A type that matches no case still produces a callback, with cmd 0 and null data.
     */
    private void dispatchData(final BaseSmartInfo baseSmartInfo) {
        ThreadPoolUtil.getInstance().exe(new Runnable() {
            @Override
            public void run() {

                String data = null;
                Gson gson = new Gson();
                // Stays 0, and data stays null, when no case matches the data type.
                int cmd = 0;
                ParcelFileDescriptor picPfd = null;

                switch (baseSmartInfo.getDataType()) {
                    case DevCons.FACE_UPLOAD_IDENTIFY_INFO: {
                        FaceIdentifyResult faceIdentifyResult = FaceIdentifyResult.createFormBuf(baseSmartInfo.getSmartData(), 0);
                        FaceIdentifyInfo[] faceIdentifyInfos = faceIdentifyResult.getInfos();
                        // The loop count comes from the decoded num field rather than from the
                        // array length, and null entries are skipped.
                        for (int i = 0; i < faceIdentifyResult.getNum(); i++) {
                            FaceIdentifyInfo faceIdentifyInfo = faceIdentifyInfos[i];
                            if (faceIdentifyInfo != null) {
                                // Each result's data index is looked up in the local face database
                                // to attach the stored face and third-party ids.
                                FaceInfo faceInfo = FaceDBHelper.get().queryData(faceIdentifyInfo.getDataIdx());
                                if (faceInfo != null) {
                                    faceIdentifyInfo.setFaceUuid(faceInfo.getFaceUuid());
                                    faceIdentifyInfo.setThirdUuid(faceInfo.getThirdUuid());
                                } else {
                                    // When a result has no matching record, it carries this
                                    // placeholder as its face id and no third-party id.
                                    faceIdentifyInfo.setFaceUuid("unknow id");
                                    DLog.i(TAG, "run: queryData faceinfo is empty. dataId = " + faceIdentifyInfo.getDataIdx());
                                }
                            }
                        }

                        data = gson.toJson(faceIdentifyResult);
                        cmd = 100;
                        DLog.i(TAG, "run: FaceIdentifyResult = " + faceIdentifyResult);
                        break;
                    }
                    case DevCons.FACE_UPLOAD_ATTR_INFO: {
                        FaceAttributes faceAttributes = FaceAttributes.createFormBuf(baseSmartInfo.getSmartData(), 0);
                        data = gson.toJson(faceAttributes);
                        cmd = 101;
                        break;
                    }
                    case DevCons.FACE_UPLOAD_CAPTURE_IMG: {
                        FaceCapture faceCapture = FaceCapture.createFormBuf(baseSmartInfo.getSmartData(), 0);
                        // A lookup is made only for a positive data index; otherwise the capture
                        // is serialised without any ids.
                        if (faceCapture.getDataIdx() > 0) {
                            FaceInfo faceInfo = FaceDBHelper.get().queryData(faceCapture.getDataIdx());
                            if (faceInfo != null) {
                                faceCapture.setFaceUuid(faceInfo.getFaceUuid());
                                faceCapture.setThirdUuid(faceInfo.getThirdUuid());
                            } else {
                                faceCapture.setFaceUuid("unknow id");
                                faceCapture.setThirdUuid("unknow id");
                                DLog.i(TAG, "run: queryData faceinfo is empty. dataId = " + faceCapture.getDataIdx());
                            }
                        }

                        data = gson.toJson(faceCapture);

                        // 从SP中获取当前任务状态
                        int currentTask = HiBoardMgr.get().getCurrentTask();
                        // A task value of 0 from HiBoardMgr means it is not known in memory, so
                        // the value saved under the shared-preferences key is used instead.
                        if (HiBoardMgr.get().getCurrentTask() == 0) {
                            currentTask = SPUtils.get().getInt("hiboard_task_status");
                        }
                        // In task 4 the capture is reported as 103 with no delay; in any other
                        // task the thread waits 200 ms and reports it as 102.
                        if (currentTask == 4) {
                            cmd = 103;
                        } else {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            cmd = 102;
                        }
                        // The picture descriptor travels in the bean separately from the JSON
                        // text.
                        picPfd = faceCapture.getPicPfd();
                        break;
                    }
                    case DevCons.FACE_UPLOAD_FEATURE_INFO: {
                        FaceFeature faceFeature = FaceFeature.createFormBuf(baseSmartInfo.getSmartData(), 0);
                        FaceBuildMgr.getInstance().setFaceFeature(faceFeature);
                        // Returns without building a bean, so the listener never sees feature
                        // frames.
                        return;
                    }
                    case DevCons.FACE_UPLOAD_DEFEND_FAKE_INFO: {
                        FaceDefendFake faceDefendFake = FaceDefendFake.createFormBuf(baseSmartInfo.getSmartData(), 0);
                        data = gson.toJson(faceDefendFake);
                        cmd = 104;
                        break;
                    }
                    case DevCons.FACE_UPLOAD_KEY_POINT: {
                        FaceKeyPointInfo faceKeyPointInfo = FaceKeyPointInfo.createFormBuf(baseSmartInfo.getSmartData(), 0);
                        data = gson.toJson(faceKeyPointInfo);
                        cmd = 108;
                        break;
                    }
                    case DevCons.FACE_UPLOAD_POSITION: {
                        long startofTime = System.currentTimeMillis();
                        FacePositionInfo facePositionInfo = FacePositionInfo.createFormBuf(baseSmartInfo.getSmartData(),0);
                        // peek leaves the grid in the queue, so the same calibration grid serves
                        // every position frame until another thread removes it.
                        if (CalibrationThread.queue.size() > 0){
                            float[] temp = CalibrationThread.queue.peek();

                            if (temp != null && temp.length > 0){
                                DspPositionInfo[] dspPositionInfos = facePositionInfo.getPositionInfos();

                                if (dspPositionInfos != null && dspPositionInfos.length > 0){
                                    for (DspPositionInfo dspPositionInfo : dspPositionInfos){
                                        if (dspPositionInfo != null){
                                            DspRectF showRect = dspPositionInfo.getRectF();
                                            if (showRect != null){
                                                // Only the centre half of each face box is sampled,
                                                // to cover the head region.
                                                showRect = getHeadArea(showRect);

                                                float left = showRect.getX();
                                                float top = showRect.getY();
                                                float right = showRect.getX()+showRect.getWidth();
                                                float bottom = showRect.getY()+showRect.getHeight();

                                                // Map the head box into a 120-column by 160-row grid
                                                // using the calibration offsets and scales. For
                                                // example, left = OffsetX + HorScaler / 2 gives startCol =
                                                // 60.
                                                int startCol = (int)((left - CalibrationThread.OffsetX) / CalibrationThread.HorScaler * 120);
                                                // The scalers act as the span of the grid in box
                                                // coordinates. For example, top = OffsetY +
                                                // VerScaler / 4 gives startRow 40.
                                                int startRow = (int)((top - CalibrationThread.OffsetY) / CalibrationThread.VerScaler * 160);
                                                int endCol = (int)((right - CalibrationThread.OffsetX) / CalibrationThread.HorScaler * 120);
                                                int endRow = (int)((bottom - CalibrationThread.OffsetY) / CalibrationThread.VerScaler * 160);
                                                // Clamp the range to the grid so postion = j * 120 +
                                                // i stays below 120 * 160 = 19200. If startCol >= endCol or startRow >=
                                                // endRow after clamping, the loops do not run.
                                                if (startCol < 0) {
                                                    startCol = 0;
                                                }
                                                if (startRow < 0) {
                                                    startRow = 0;
                                                }
                                                if (endCol > 120)endCol = 120;
                                                if (endRow > 160)endRow = 160;
                                                Log.e(TAG,"startCol = "+startCol+" startRow = "+startRow+" endCol = "+endCol+" endRow = "+endRow);
                                                // If the clamped range is empty, the loops do not
                                                // run and -1 is stored as the temperature.
                                                float max = -1;
                                                for(int i = startCol; i < endCol; i++){
                                                    for(int j = startRow; j < endRow; j++){
                                                        // Row-major indexing with 120 values per row; this
                                                        // relies on the peeked array holding at least 19200
                                                        // values.
                                                        int postion = j * 120 + i;
                                                        if (max < temp[postion]){
                                                            max = temp[postion];
                                                        }
                                                    }
                                                }
                                                Log.e(TAG,"max = "+max+" temp = "+temp.length+"\n CalibrationThread.OffsetX = "+CalibrationThread.OffsetX +
                                                        " CalibrationThread.OffsetY = "+CalibrationThread.OffsetY+"\n CalibrationThread.HorScaler = " +
                                                        CalibrationThread.HorScaler+" CalibrationThread.VerScaler = "+CalibrationThread.VerScaler);
                                                // The maximum grid value inside the head area
                                                // becomes the temperature of that face.
                                                dspPositionInfo.setFaceTemperature(max);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        Log.i(TAG, "dispatchData: FacePositionInfo = " + facePositionInfo);
                        data = gson.toJson(facePositionInfo);
                        cmd = 107;
                        Log.e(TAG,"switch time  = "+(System.currentTimeMillis()-startofTime));
                        break;
                    }
                }

                CallbackDataBean callbackDataBean = new CallbackDataBean();
                callbackDataBean.setCmd(cmd);
                callbackDataBean.setData(data);
                callbackDataBean.setPfd(picPfd);
                // The type is always 2 for beans built here, whatever the command.
                callbackDataBean.setType(2);
                if (null != callbackDataListener) {
                    callbackDataListener.callback(callbackDataBean);
                }

            }
        });
    };

    /**
     * Returns a new rectangle half as wide and high as src and centred in it. For example, x=100,
     * y=40, w=80, h=120 gives x=120, y=70, w=40, h=60.
     */
    private DspRectF getHeadArea(DspRectF src){
        DspRectF rect = new DspRectF();
        rect.setX(src.getX()+src.getWidth()/4);
        rect.setY(src.getY()+src.getHeight()/4);
        rect.setWidth(src.getWidth()/2);
        rect.setHeight(src.getHeight()/2);
        return rect;
    }
}
