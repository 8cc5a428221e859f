package com.prisanex.rainbow;

import android.app.Application;

import com.parse.Parse;

/**
 * Connects Parse, which the gallery reads its wallpapers from, to the server in the settings.
 */
public class RainbowApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, so Parse is set up before the gallery
        // first queries it.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
