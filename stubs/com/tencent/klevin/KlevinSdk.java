// Stand-in for the Klevin ad SDK's entry point (the SDK is not part of this project): it keeps the
// context and app id it is initialised with.
package com.tencent.klevin;

import android.content.Context;
import android.text.TextUtils;

public class KlevinSdk {
    private static final KlevinSdk INSTANCE = new KlevinSdk();

    private Context context;
    private String appId;

    public static KlevinSdk getInstance() {
        return INSTANCE;
    }

    /**
     * Fails for an empty app id; otherwise the SDK counts as initialised.
     */
    public static boolean init(Context context, String appId) {
        if (context == null || TextUtils.isEmpty(appId)) {
            return false;
        }
        INSTANCE.context = context.getApplicationContext();
        INSTANCE.appId = appId;
        return true;
    }

    public boolean isInitialized() {
        return appId != null;
    }

    public Context getContext() {
        return context;
    }
}
