// Stand-in for the Fabric SDK (not served by Maven Central): a component that Fabric.with starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    /** Called once by Fabric.with with the application context. */
    public void onStart(Context context) {
    }
}
