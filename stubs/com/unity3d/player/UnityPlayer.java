// Stand-in for the Unity engine: no engine runs here, so a message to the scripts is only logged.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		// This only logs; real Unity calls the named object's method.
		Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
	}
}
