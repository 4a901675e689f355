/*
 * Sets up the shared AppStateManager with the application at process start and marks the state as
 * APP.
 */
package com.zalvabex.chatstranger;

import android.app.Application;

import unnamed.AppStateManager;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppStateManager.init(this);
        AppStateManager.getInstance().setState(AppStateManager.State.APP);
    }

}
