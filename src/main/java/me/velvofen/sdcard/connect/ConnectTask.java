/*
 * Polls an SD card photo loader for one mode. The constructor starts the first page load. Each
 * result the loader sends back (what 0 or 1) is reposted as what 2 after 10 s, and that message
 * asks for an incremental load from the carried record. The loop ends on what 3 or on release, and
 * finish notifies the listener so SdcardConnectManager can start a queued connection.
 */
package me.velvofen.sdcard.connect;

import android.content.Context;
import android.os.Message;

import com.b.xml.FileRecord;
import com.solsator.sdk.handler.HandlerHolder;
import com.solsator.sdk.result.Result;

import me.velvofen.sdcard.wifi.SdcardPhotoLoader;

public class ConnectTask extends HandlerHolder {

    private SdcardPhotoLoader connector;
    private boolean stopped;
    private boolean finished;
    private Callback listener;

    public ConnectTask(Context context, int mode) {
        connector = new SdcardPhotoLoader(context, handler);
        stopped = false;
        finished = false;
        connector.loadPage(mode);
    }

    private void handleResult(FileRecord record) {
        if (isActive()) {
            connector.loadIncremental(record);
        } else {
            finish();
        }
    }

    private void postResultDelayed(FileRecord result) {
        if (isActive()) {
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = result;
            // The 10 s delay spaces the loads; release removes these what 2 messages so no load
            // follows it.
            handler.sendMessageDelayed(msg, 10000);
        } else {
            finish();
        }
    }

    private void finish() {
        this.finished = true;
        if (this.listener != null) {
            this.listener.onFinished();
        }
    }

    private boolean isActive() {
        return !stopped;
    }

    public void setListener(Callback listener1) {
        this.listener = listener1;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
            case 1:
                Result result = (Result) msg.obj;
                postResultDelayed((FileRecord) result.getData());
                break;
            case 2:
                handleResult((FileRecord) msg.obj);
                break;
            case 3:
                finish();
                break;
            default:
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void release() {
        super.release();
        connector.release();
        // Setting stopped makes any later result end the task instead of scheduling another load.
        stopped = true;
        handler.removeMessages(2);
        finish();
    }

    public interface Callback {

        void onFinished();
    }
}
