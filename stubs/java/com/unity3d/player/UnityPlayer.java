// Stand-in for the Unity engine's UnityPlayer (not served here): UnitySendMessage only logs each
// message that the plug-in sends to the game, under the tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", object + "." + method + "(" + message + ")");
    }
}
