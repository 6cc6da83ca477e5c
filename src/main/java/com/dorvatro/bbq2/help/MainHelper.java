package com.dorvatro.bbq2.help;

import android.content.Context;
import android.os.Handler;

/**
 * Keeps the connection status of Main and asks it to connect while the link is down.
 */
public class MainHelper {

    public interface MainHelpCallBack {
        void connect();

        void disconnect();
    }

    /**
     * -1 not connected, 2 connected, 0 services discovered.
     */
    private int status = -1;

    private final MainHelpCallBack callBack;

    private final Handler handler;

    private final Runnable reconnect = new Runnable() {
        @Override
        public void run() {
            connect(false);
        }
    };

    public MainHelper(Context context, MainHelpCallBack callBack) {
        this.callBack = callBack;
        this.handler = new Handler(context.getMainLooper());
    }

    public int getConnectStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Asks the callback to connect while the link is down, or in any state when forced.
     */
    public void connect(boolean force) {
        if (force || status == -1) {
            callBack.connect();
        }
    }

    /**
     * Tries to connect again after delayMillis, on the main thread, if the link is still down.
     */
    public void checkReconnect(long delayMillis) {
        handler.removeCallbacks(reconnect);
        handler.postDelayed(reconnect, delayMillis);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
