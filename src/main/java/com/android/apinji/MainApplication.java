/*
 * Keeps one process-wide MyReactPackge, reachable statically so callers can find the module it
 * created.
 */
package com.android.apinji;

import android.app.Application;

public class MainApplication extends Application {

    private static final MyReactPackge myReactPackge = new MyReactPackge();

    public static MyReactPackge getMyReactPackge() {
        return myReactPackge;
    }
}
