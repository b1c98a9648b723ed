// Stand-in for the Unity engine's main activity: the engine is not rebuilt here.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty, unlike Unity's, which creates and shows the player.
 */
public class UnityPlayerActivity extends Activity {
}
