/*
 * Hooks that mirror Activity lifecycle, navigation, result, configuration and permission events.
 * Within these files ActivityCallbackUtil calls only onActivityResult on its registered
 * implementations.
 */
package com.ixnevio.gamecenter.webview;

import android.content.Intent;
import android.content.res.Configuration;

public interface IActivityCallback{

    void onCreate();

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onBackPressed();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

}
