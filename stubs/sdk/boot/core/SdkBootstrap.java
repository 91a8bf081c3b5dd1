// Stand-in for a third-party SDK's start-up hooks: they do nothing and send nothing.
package sdk.boot.core;

import android.app.Activity;

public final class SdkBootstrap {
    public static void init(Activity activity) {
    }

    public static void start(Activity activity) {
    }

    public static void attach(Activity activity) {
    }
}
