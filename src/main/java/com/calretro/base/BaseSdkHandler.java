package com.calretro.base;

import android.app.Activity;

/**
 * What every SDK handler answers: the activity it works on, release and the activity lifecycle.
 */
public abstract class BaseSdkHandler {

    public abstract void setActivity(Activity activity);

    public abstract void release();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStart();

    public abstract void onStop();
}
