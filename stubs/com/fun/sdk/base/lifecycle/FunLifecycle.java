// Stand-in for the base SDK's lifecycle types: a small working replacement.
package com.fun.sdk.base.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public final class FunLifecycle {

    private FunLifecycle() {
    }

    /** Host activity lifecycle as forwarded by FunSdk; every method is an optional no-op. */
    public interface LifecycleCallback {
        default void onCreated(Activity activity, Bundle savedInstanceState) {
        }

        default void onStarted() {
        }

        default void onResumed() {
        }

        default void onPaused() {
        }

        default void onStopped() {
        }

        default void onRestarted() {
        }

        default void onNewIntent(Intent intent) {
        }

        default void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        default void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        }

        default void onConfigurationChanged(Configuration newConfig) {
        }

        default void onDestroyed() {
        }
    }
}
