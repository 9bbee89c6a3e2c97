package com.calretro.base;

import android.app.Activity;

/**
 * Base Activity of the SDK layer's own screens.
 */
public class GalleFenBaseActivity extends Activity {
}
