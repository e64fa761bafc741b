// Stand-in for the Fabric SDK (not served by Maven Central): starts the given kits once per process.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {
    private static Fabric singleton;
    private final List<Kit> kits = new ArrayList<>();

    private Fabric() {
    }

    /** The first call starts the kits; later calls return the same instance and start nothing. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            Fabric fabric = new Fabric();
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            for (Kit kit : kits) {
                fabric.kits.add(kit);
                kit.onStart(app);
            }
            singleton = fabric;
        }
        return singleton;
    }
}
