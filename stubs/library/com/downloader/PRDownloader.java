// Stand-in for the PRDownloader library, which no registry serves: only the member that the app
// calls. It keeps the application context that downloads would run with.
package com.downloader;

import android.content.Context;

public class PRDownloader {

    private static Context context;

    public static void initialize(Context context) {
        PRDownloader.context = context.getApplicationContext();
    }
}
