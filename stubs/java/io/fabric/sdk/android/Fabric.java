// Stand-in for Fabric (the crash-reporting service's start-up, which no registry here serves):
// there is no service to start.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * The kits are ignored, unlike Fabric, which starts each one.
     */
    public static void with(Context context, Object... kits) {
    }
}
