/*
 * Checks through PackageManager whether any package from a fixed set of names is installed. init
 * fills the set and registers a receiver for package broadcasts, and release unregisters it.
 * detect scans the set and, on a hit, stores the app's label and package name for the getters and
 * reports the find to the agent's exception listener. While ScreenRecorderDetector's flag is on,
 * the receiver tells the local web server when a listed package is added and clears its playback
 * list.
 */
package com.privofen.ncg2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;

// Detects screen recorders by checking for installed packages from a known list.
public class ScreenRecorderDetectorByBlackList implements ScreenRecorderDetectInterface {
    private static String TAG = "ScreenRecorderDetectorIcsOrLower";

    /**
     * Null until init, so init must run before detect.
     */
    private HashSet<String> mBlackList = null;
    /**
     * mAppPackageName is set only on a hit and never cleared; mAppName is overwritten by every
     * lookup that finds a package.
     */
    private String mAppPackageName = "";
    private String mAppName = "";
    /**
     * Without a Context from init, registering and unregistering do nothing.
     */
    private Context mContext = null;

    @Override
    public void init(Context context)
    {
        Log.d(TAG, "ScreenRecorderDetectorByBlackList Enabled!");
        mContext = context;
        // A HashSet gives quick membership checks in the receiver, but its iteration order is
        // unspecified, so if two listed apps are installed, either one may be reported.
        mBlackList = new HashSet<>();
        String[] blackList = {
                "com.nll.screenrecorder",
                "com.iwobanas.screenrecorder.noroot.free",
                "com.iwobanas.screenrecorder.free2",
                "com.iwobanas.screenrecorder.pro",
                "com.rivulus.screenrecording",
                "com.spectrl.rec",
                "us.capturevideo.screenrecorder",
                "org.mistygames.screenrecord",
                "uk.org.invisibility.recordablefree",
                "com.hecorat.screenrecorder.free",
                "com.iscreenrecorder",
                "com.rsupport.mvagent",
                "com.oxa7.shou",
                "com.alicunadev.screen.recorder.hdplus.free",
                "com.record.screen",
                "com.fikonsoft.screen.recorder.capture.free",
                "com.kunyasoft.screen.recorder.hd.pro",
                "com.ms.screencastfree",
                "com.ms.screencast",
                "com.screenrecnoroot",
                "com.zeronoiseapps.secretvideorecorder",
                "com.sylkat.Ascrecorder",
                "com.suzyapp.screen.rec.hd.pro",
                "com.zeronoiseapps.onetouchvideorecorder",
                "com.appdoodle.tools.capturescreenplus",
                "com.brianco.screenrecord",
                "com.secret.video",
                "uk.org.invisibility.recordable",
                "com.icos.ilos.uploader",
                "com.slimdroid.screenrecoder",
                "com.bugunsoft.disrecpreview",
                "com.nll.screenrecorder.license",
                "com.ggames.hiddenrecorder",
                "com.rsupport.mobizen.sec",
                "com.rsupport.mobizen.bignote",
                "com.rsupport.mobizen.lg",

                "screen.umttt.com.screenshot",
                "com.duapps.recorder"
        };

        for(String appID : blackList) {
            mBlackList.add(appID);
        }

        // Registered only after the set is filled, because the receiver reads it.
        registerActionReceiver();
    }

    @Override
    public void release()
    {
        unregisterActionReceiver();
    }


    @Override
    public boolean detect()
    {
        // Every call rescans the whole set with fresh lookups; nothing is cached between calls.
        return isBlackListAppInstalled();
    }

    @Override
    public String getDetectedAppPackageName()
    {
        return getDetectedScreenRecorderPackageName();
    }

    @Override
    public String getDetectedAppName()
    {
        return mAppName;
    }

    public String getDetectedScreenRecorderPackageName() {
        return mAppPackageName;
    }


    /**
     * NameNotFoundException for an absent package is how detect tells installed from missing
     * packages.
     */
    private String getApplicationName(Context ctx, String packageName, int flag) throws PackageManager.NameNotFoundException {
        PackageManager pm = ctx.getPackageManager();
        ApplicationInfo ai = pm.getApplicationInfo(packageName, flag);
        String applicationName = (ai != null) ? (String)pm.getApplicationLabel(ai) : "";

        return applicationName;
    }


    public boolean isBlackListAppInstalled() {
        Iterator<String> i = mBlackList.iterator();
        while( i.hasNext() ) {
            String appID = i.next();
            try{
                // Each lookup that succeeds stores its label, even an empty one, before the check
                // below runs.
                mAppName = getApplicationName(mContext, appID, PackageManager.GET_META_DATA);
                // An installed package with an empty label is not counted as a hit.
                if(mAppName != null && mAppName.length() > 0)
                {
                    mAppPackageName = appID;
                    String log = String.format("Detected a screen recorder app, AppName : [%s] AppPackageName : [%s]",
                            mAppName,
                            mAppPackageName);
                    // Reporting is optional; the hit still returns true when no listener is set.
                    NcgAgentImpl ncgImpl = NcgAgentImpl.getInstance();
                    if(ncgImpl.exceptionListener != null) {
                        ncgImpl.exceptionListener.logException(new Ncg2DetectedScreenRecorder(log));
                    }

                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
        }
        return false;
    }



    private void registerActionReceiver()
    {
        if(mContext == null)
            return;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        intentFilter.addDataScheme("package");
        mContext.registerReceiver(mPackageManagerReceiver, intentFilter);
    }

    private void unregisterActionReceiver()
    {
        if(mContext == null)
            return;

        if(mContext != null) {
            try {
                // Android throws IllegalArgumentException for a receiver that is not registered;
                // catching it keeps release from failing.
                mContext.unregisterReceiver(mPackageManagerReceiver);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, e.getMessage());
            }
        }
    }

    private BroadcastReceiver mPackageManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 블랙리스트의 앱이 설치되면 리스너에 알리고 재생 URL을 초기화합니다.
            if(ScreenRecorderDetector.IsScreenRecorderOn() == false) {
                // When detecting is switched off, the broadcast is ignored.
                return;
            }
            String action = intent.getAction();
            // For a package URI the scheme-specific part is the bare name: package:com.example.app
            // gives com.example.app.
            String receivedPkgName = intent.getData().getSchemeSpecificPart();
            String appName = "";
            // The label only feeds the message; if the lookup fails it stays empty.
            try {
                appName = getApplicationName(mContext, receivedPkgName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
            }

            Log.d(TAG, "onReceive() : " + receivedPkgName);
            // The filter also admits ACTION_PACKAGE_INSTALL, but only ACTION_PACKAGE_ADDED with an
            // exactly listed name takes effect.
            if ( action.equals(Intent.ACTION_PACKAGE_ADDED) && mBlackList.contains(receivedPkgName) == true)
            {
                // The cast exposes notifyListener, which the Ncg2LocalWebServer interface does not
                // declare.
                DefaultLocalWebServer localWebServer = (DefaultLocalWebServer) NcgAgentImpl.getInstance().getLocalWebServer();
                localWebServer.notifyListener(Ncg2LocalWebServer.WebServerListener.LWS_NOTIFY_SCREEN_RECORDER_DETECTED,"Screen Recorder app is instaled : " + receivedPkgName + " " + appName);
                localWebServer.clearPlaybackUrls();
            }
        }
    };



}
