/*
 * Contract for one screen-recorder check: init, detect, name the found app, release.
 */
package com.privofen.ncg2;

import android.content.Context;

public interface ScreenRecorderDetectInterface {
    public void init(Context context);
    public void release();

    public boolean detect();

    public String getDetectedAppPackageName();
    public String getDetectedAppName();
}
