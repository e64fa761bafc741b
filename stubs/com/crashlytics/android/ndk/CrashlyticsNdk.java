// Stand-in for Crashlytics NDK (not served by Maven Central): native crash capture; the app loads no native code of its own under this kit, so starting it does nothing.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
