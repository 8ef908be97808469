/*
 * Forwards only resume and results to the instance manager; React Native's ReactActivity also
 * forwards pause and destroy.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;

/** Stand-in for React Native's ReactActivity: hands its resume and results to the host. */
public abstract class ReactActivity extends Activity {
    private ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactInstanceManager().onHostResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getReactInstanceManager().onActivityResult(this, requestCode, resultCode, data);
    }
}
