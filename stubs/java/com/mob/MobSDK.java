// Stand-in for MobSDK (com.mob, the base of ShareSDK). The OnekeyShare stand-in shares through the
// system's share chooser, which needs no set-up, so init has nothing to do.
package com.mob;

import android.content.Context;

public class MobSDK {
    public static void init(Context context) {
    }
}
