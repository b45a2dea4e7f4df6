// Stand-in for the Unity engine's player class, which no registry serves: the plug-in only reads
// the game's activity from it. The host (or a test playing Unity's part) sets currentActivity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
    /**
     * Stays null until set; Unity sets it itself.
     */
    public static Activity currentActivity;
}
