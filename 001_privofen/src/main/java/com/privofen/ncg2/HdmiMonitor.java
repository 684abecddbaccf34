/*
 * Singleton that listens for HDMI connection changes from HdmiConnectionManager and, when armed
 * through setNotifyOnHdmi(true), reports a detected connection to the registered listener and
 * clears the local web server's playback URLs. The flag works once: any change event resets it to
 * false, connected or not. setListener must have been called before an armed connected event
 * arrives, because listener is used directly.
 */
package com.privofen.ncg2;

import android.content.Context;
import android.util.Log;

import com.privofen.ncg.jni.OnNcgLocalWebServerListener;
import com.privofen.ncg2.a.HdmiConnectionManager;
import com.privofen.ncg2.a.OnHdmiConnectionListener;

class HdmiMonitor {

    private static HdmiMonitor instance = new HdmiMonitor();
    /**
     * Taken once when the singleton is built, so later playback URL clearing always goes to that
     * agent's local web server.
     */
    private NcgAgentImpl agent = NcgAgentImpl.getInstance();
    private boolean notifyOnHdmi;
    private OnNcgLocalWebServerListener listener;

    public static HdmiMonitor getInstance(){
        return instance;
    }

    private HdmiMonitor() {

    }

    public void start(Context context) {
        HdmiConnectionManager.getInstance().start(context);
        HdmiConnectionManager.getInstance().setOnHdmiConnectionListener(this.hdmiListener);
    }

    public void stop() {
        HdmiConnectionManager.getInstance().stop();
    }

    private OnHdmiConnectionListener hdmiListener = new OnHdmiConnectionListener() {
        @Override
        public void onHdmiConnectionChanged(boolean isConnected) {
            Log.d("TAG",  "OnHdmiConnectionListener() ++ : isConnected : " + isConnected);
            // Both conditions are needed; a disconnect or an unarmed connect only resets the flag.
            if(isConnected && notifyOnHdmi){
                listener.onNotification(Ncg2LocalWebServer.WebServerListener.LWS_NOTIFY_HDMI_DETECTED, "Hdmi Detected");
                agent.getLocalWebServer().clearPlaybackUrls();
            }
            notifyOnHdmi = false;
            Log.d("TAG",  "OnHdmiConnectionListener() --");
        }
    };

    public void setListener(OnNcgLocalWebServerListener listener) {
        this.listener = listener;
    }

    public void setNotifyOnHdmi(boolean notifyOnHdmi) {
        this.notifyOnHdmi = notifyOnHdmi;
    }

    public boolean isNotifyOnHdmi() {
        return notifyOnHdmi;
    }
}
