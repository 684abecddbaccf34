/*
 * Combines several screen-recorder checks behind one lazily created shared instance. init chooses
 * the checks by platform level and initializes each one with the Context. detect and both name
 * getters walk the checks in list order and stop at the first one that reports a hit. A separate
 * static flag, set through enableScreenRecorderDetecting, is kept apart from the list and is read
 * only through IsScreenRecorderOn.
 */
package com.privofen.ncg2;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;

public class ScreenRecorderDetector {
    private static ScreenRecorderDetector mInstance = null;
    private static boolean mIsScreenRecorderOn = false;

    private ArrayList<ScreenRecorderDetectInterface> mDetectorImpls = new ArrayList<>();

    public void init(Context context) {
        // From API 17 the DisplayManager detector is checked before the package list; older levels
        // get the package list alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mDetectorImpls.add(new ScreenRecorderDetectorByDisplayManager());
            mDetectorImpls.add(new ScreenRecorderDetectorByBlackList());
        } else {
            mDetectorImpls.add(new ScreenRecorderDetectorByBlackList());
        }

        for (ScreenRecorderDetectInterface srdi : mDetectorImpls) {
            srdi.init(context);
        }
    }

    public static ScreenRecorderDetector getInstance() {
        if (mInstance == null) {
            mInstance = new ScreenRecorderDetector();
        }
        return mInstance;
    }

    public void release() {
        for (ScreenRecorderDetectInterface srdi : mDetectorImpls) {
            srdi.release();
        }
    }

    public boolean detect() {
        for (ScreenRecorderDetectInterface srdi : mDetectorImpls) {
            if (srdi.detect()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each detector's detect runs again here, so the name comes from whichever detector reports a
     * hit now; if none does, the result is empty.
     */
    public String getDetectedAppPackageName() {
        for (ScreenRecorderDetectInterface srdi : mDetectorImpls) {
            if (srdi.detect()) {
                return srdi.getDetectedAppPackageName();
            }
        }
        return "";
    }

    String getDetectedAppName() {
        for (ScreenRecorderDetectInterface srdi : mDetectorImpls) {
            if (srdi.detect()) {
                return srdi.getDetectedAppName();
            }
        }
        return "";
    }

    static void enableScreenRecorderDetecting(boolean onOff) {
        mIsScreenRecorderOn = onOff;
    }

    static boolean IsScreenRecorderOn() {
        return mIsScreenRecorderOn;
    }

}
