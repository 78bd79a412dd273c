package com.obterex.sdk.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.obterex.sdk.fpx.core.FPX;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example game's launcher activity: starts the SDK, prints every callback and passes its
 * lifecycle, results and back key to FPX.
 */
public class ExampleActivity extends Activity {

    /** Every callback as "module|api|data", for tests and the start command. */
    public static final List<String> CALLBACKS = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FPX.onCreate(this, savedInstanceState);
        FPX.init(null, (wrapperID, type, data) -> {
            String line = wrapperID + "|" + type + "|" + data;
            CALLBACKS.add(line);
            System.out.println("[game] callback " + line);
            Log.i("ExampleGame", "callback " + line);
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        FPX.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FPX.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FPX.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FPX.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FPX.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FPX.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FPX.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FPX.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FPX.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FPX.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && FPX.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
