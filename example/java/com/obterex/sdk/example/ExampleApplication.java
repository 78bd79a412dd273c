package com.obterex.sdk.example;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.obterex.sdk.fpx.core.FPX;

/**
 * The example game's Application: sets up Firebase and Facebook as a game would (placeholder ids)
 * and hands its context to the SDK.
 */
public class ExampleApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        FPX.attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                    .setApplicationId("1:000000000000:android:0000000000000000")
                    .setProjectId("fpx-example")
                    .setApiKey("AIzaSyA00000000000000000000000000000000")
                    .setGcmSenderId("000000000000")
                    .build());
        }
        FacebookSdk.setApplicationId("000000000000000");
        FacebookSdk.setClientToken("00000000000000000000000000000000");
        FacebookSdk.sdkInitialize(this);
        FPX.appOnCreate(this);
    }
}
