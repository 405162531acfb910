/*
 * Sets the main layout, then requests a splash ad and a banner ad into the layout's banner
 * container, passing itself as the listener for both. Each result is only written to the info log.
 */
package com.landarix.feiji;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.gs_byte.mod.BtAdResult;

public class MainActivity extends Activity implements AdResultListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AdLoader.loadSplash(this, this, getString(R.string.splash_unit_id));
        AdLoader.loadBanner(this, (ViewGroup) findViewById(R.id.banner_container), this, getString(R.string.banner_unit_id));
    }

    @Override
    public void onResult(BtAdResult btAdResult) {
        Log.i("feiji", "ad result: " + btAdResult);
    }
}
