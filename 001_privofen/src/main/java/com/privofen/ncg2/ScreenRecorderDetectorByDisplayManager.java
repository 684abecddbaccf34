/*
 * Watches the system DisplayManager for displays being added, removed or changed, and inspects the
 * display list for extra displays. init stores the context and registers one static listener, and
 * release unregisters it. All fields are static, so every instance shares the same manager,
 * listener and last-seen display name. On add and remove events, when detection is switched on,
 * the listener runs checkScreenRecorderRunning. If that returns true, it notifies the local web
 * server and clears its playback URLs. When more than one display is present and none is exempt,
 * checkScreenRecorderRunning sends a text list of the displays to the agent's exception listener.
 */
package com.privofen.ncg2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.Log;
import android.view.Display;

@SuppressLint("NewApi")
public class ScreenRecorderDetectorByDisplayManager implements ScreenRecorderDetectInterface {

    private static String TAG = "ScreenRecorderDetectorJellybeanOrHigher";

    /**
     * These statics are shared across instances; a later init replaces the stored context.
     */
    private static Context mContext;
    private static DisplayManager mDisplayManager;
    /**
     * Holds the name of the display from the latest listener event, or "Unknown" before any event
     * or when the display lookup returns null.
     */
    private static String mDisplayName = "Unknown";

    /**
     * The context must be stored first, because registerActionReceiver reads mContext to obtain
     * the DisplayManager.
     */
    @Override
    public void init(Context context) {
        Log.d(TAG, "ScreenRecorderDetectorByDisplayManager Enabled!");
        mContext = context;
        registerActionReceiver();
    }

    /**
     * If no DisplayManager was obtained, as before init, nothing is unregistered.
     */
    @Override
    public void release() {
        unregisterActionReceiver();
    }

    @Override
    public boolean detect() {
        return checkScreenRecorderRunning();
    }

    /**
     * Both getters return the same text, for example "DisplayCount is abnormal(Unknown)" before
     * any display event.
     */
    @Override
    public String getDetectedAppPackageName() {
        return "DisplayCount is abnormal(" + mDisplayName + ")";
    }

    @Override
    public String getDetectedAppName() {
        return "DisplayCount is abnormal(" + mDisplayName + ")";
    }

    @SuppressLint("NewApi")
    private static void registerActionReceiver() {
        mDisplayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        mDisplayManager.registerDisplayListener(mDisplayListener, null);
    }

    @SuppressLint("NewApi")
    private static void unregisterActionReceiver() {
        if (mDisplayManager != null) {
            mDisplayManager.unregisterDisplayListener(mDisplayListener);
        }
    }

    /**
     * Each flag is tested by masking it out of getFlags(). For example, a display with FLAG_SECURE
     * and FLAG_PRIVATE set logs exactly those two flag lines.
     */
    private static void logDisplayInfo(Display display) {
        Log.d(TAG, String.format("ID: %d, Name: %s", display.getDisplayId(), display.getName()));

        int flag = display.getFlags();
        if ((flag & Display.FLAG_SUPPORTS_PROTECTED_BUFFERS) == Display.FLAG_SUPPORTS_PROTECTED_BUFFERS) {
            Log.d(TAG, "    Flag: FLAG_SUPPORTS_PROTECTED_BUFFERS");
        }
        if ((flag & Display.FLAG_SECURE) == Display.FLAG_SECURE) {
            Log.d(TAG, "    Flag: FLAG_SECURE");
        }
        if ((flag & Display.FLAG_PRIVATE) == Display.FLAG_PRIVATE) {
            Log.d(TAG, "    Flag: FLAG_PRIVATE");
        }
        if ((flag & Display.FLAG_PRESENTATION) == Display.FLAG_PRESENTATION) {
            Log.d(TAG, "    Flag: FLAG_PRESENTATION");
        }
        if ((flag & Display.FLAG_ROUND) == Display.FLAG_ROUND) {
            Log.d(TAG, "    Flag: FLAG_ROUND");
        }
    }

    /**
     * Returns false before init, because the manager is still null. A single display produces no
     * report. Otherwise the scan stops at the first exempt or HDMI display without reporting. For
     * example, ["Built-in Screen", "HDMI Screen"] returns at index 1 with no report, while
     * ["Built-in Screen", "Overlay #1"] reports both lines.
     */
    @SuppressLint({"NewApi", "DefaultLocale"})
    public static boolean checkScreenRecorderRunning() {

        if (mDisplayManager == null) return false;

        Display[] displays = mDisplayManager.getDisplays();

        if (displays.length > 1) {

            // The header uses the last listener display name, which need not be one of the
            // displays listed below it.
            String infoString = String.format("DisplayName : [%s]\n", mDisplayName);

            for ( int i = 0 ; i < displays.length ; i++ ) {

                infoString += String.format( "\tIndex : [%d] : Name [%s]\n", i, displays[i].getName() );

                // Displays with these names are not treated as recorders
                String exemptDisplayName = "Digital Pen off-screen display";
                String displayName = displays[i].getName();
                if ( displayName.contains(exemptDisplayName) ) {
                    return false;
                }
                else if ( displayName.toUpperCase().contains( "HDMI" ) ) {
                    return false;
                }
            }

            infoString += "\n";

            // Report the display list to the exception listener
            NcgAgentImpl agent = NcgAgentImpl.getInstance();

            // The Exception is never thrown; it only carries the text to the listener, and nothing
            // is sent when no listener is set.
            if ( agent.exceptionListener != null ) {
                agent.exceptionListener.logException( new Exception(infoString) );
            }
        }

        return false;
    }

    /**
     * The callbacks read mDisplayManager, which registerActionReceiver assigns before it registers
     * this listener.
     */
    static DisplayManager.DisplayListener mDisplayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayChanged(int displayId) {
            Log.d(TAG, "onDisplayChanged() ++ : displayId : " + displayId);

            // The lookup can return null, and then the stored name falls back to "Unknown".
            Display display = mDisplayManager.getDisplay(displayId);
            if (display != null) {
                mDisplayName = display.getName();
                Log.d(TAG, "[onDisplayChanged] mDisplayName : " + mDisplayName);
                Log.d(TAG, "[onDisplayChanged] display.toString() : " + mDisplayName);
                Log.d(TAG, display.toString());
            } else {
                Log.d(TAG, "Display object is null.");
                mDisplayName = "Unknown";
            }
            Log.d(TAG, "onDisplayChanged() --");
        }

        @Override
        public void onDisplayAdded(int displayId) {
            Log.d(TAG, "onDisplayAdded() : displayId : " + displayId);

            // Unlike onDisplayChanged, the add and remove callbacks do nothing while detection is
            // switched off. This includes not updating the stored name.
            if (!ScreenRecorderDetector.IsScreenRecorderOn()) {
                // Disabled Screen Recorder, just return and do nothing...
                return;
            }

            Log.d(TAG, "onDisplayAdded() ++ : displayId : " + displayId);
            if (checkScreenRecorderRunning()) {
                // The cast assumes the agent's local web server is a DefaultLocalWebServer.
                DefaultLocalWebServer localServer = (DefaultLocalWebServer) NcgAgentImpl.getInstance().getLocalWebServer();
                localServer.notifyListener(Ncg2LocalWebServer.WebServerListener.LWS_NOTIFY_SCREEN_RECORDER_DETECTED, "Screen Recorder app is running : " + displayId);
                localServer.clearPlaybackUrls();
            }

            // The name is updated after the check, so a report made during this event shows the
            // previous display's name.
            Display display = mDisplayManager.getDisplay(displayId);
            if (display != null) {
                mDisplayName = display.getName();
                Log.d(TAG, display.toString());
            } else {
                Log.d(TAG, "Display object is null.");
                mDisplayName = "Unknown";
            }

            Log.d(TAG, "onDisplayAdded() --");
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            Log.d(TAG, "onDisplayRemoved() : displayId : " + displayId);

            if (!ScreenRecorderDetector.IsScreenRecorderOn()) {
                // Disabled Screen Recorder, just return and do nothing...
                return;
            }

            Log.d(TAG, "onDisplayRemoved() ++ : displayId : " + displayId);
            // The removal path runs the same check and notification, but leaves the stored display
            // name untouched.
            if (checkScreenRecorderRunning()) {
                DefaultLocalWebServer localServer = (DefaultLocalWebServer) NcgAgentImpl.getInstance().getLocalWebServer();
                localServer.notifyListener(Ncg2LocalWebServer.WebServerListener.LWS_NOTIFY_SCREEN_RECORDER_DETECTED, "Screen Recorder app is running : " + displayId);
                localServer.clearPlaybackUrls();
            }
            Log.d(TAG, "onDisplayRemoved() --");
        }
    };
}
