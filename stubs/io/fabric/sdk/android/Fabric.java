// Stand-in for the legacy Fabric SDK (served by no registry): starting its kits needs nothing off Fabric's servers.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
