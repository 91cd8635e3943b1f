/*
 * Unlike Unity's player, no GameObject method is ever called.
 */
package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's player, the host that loads these plug-ins: it only shows each message
 * the plug-ins send to a Unity GameObject, in the log under the tag "Unity" as
 * "object.method: message".
 */
public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
