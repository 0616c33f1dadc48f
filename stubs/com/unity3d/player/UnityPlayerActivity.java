// Stand-in for Unity's UnityPlayerActivity: a plain activity (there is no game view to show).
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
