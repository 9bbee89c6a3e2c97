/* Stand-in for the game engine's activity (not the real engine): only its part towards this
 * project, initing GalleFenSdkManager and forwarding the lifecycle calls to it. */
package com.gallefen.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.gallefen.jni.GalleFenSdkManager;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the engine's game view
        setContentView(new FrameLayout(this));
        GalleFenSdkManager.getInstance().init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GalleFenSdkManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GalleFenSdkManager.getInstance().onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GalleFenSdkManager.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GalleFenSdkManager.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GalleFenSdkManager.getInstance().onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        GalleFenSdkManager.getInstance().onWindowFocusChanged(hasFocus);
    }
}
