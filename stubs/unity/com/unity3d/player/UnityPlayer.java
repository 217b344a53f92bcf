/*
 * Stand-in for Unity's UnityPlayer, not Unity's code: UnitySendMessage logs each message under the
 * "Unity" tag, so a run shows what the game's objects would hear.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
