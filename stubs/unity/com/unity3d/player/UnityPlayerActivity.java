/*
 * Stand-in for Unity's UnityPlayerActivity, not Unity's code: the engine is not rebuilt here, so
 * this is a plain Activity that MainActivity can extend and run on.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
