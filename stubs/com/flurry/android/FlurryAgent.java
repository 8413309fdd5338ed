package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics library (not served here): only the calls the application
 * makes. No service is reached; each event is written to the Android log with the location set.
 */
public class FlurryAgent {
    private static volatile String sApiKey;
    private static volatile String sLocation = "";

    public static void init(Context context, String apiKey) {
        sApiKey = apiKey;
    }

    public static void setLocation(float latitude, float longitude) {
        sLocation = " at " + latitude + "," + longitude;
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.i("Flurry", sApiKey + ": " + event + " " + params + sLocation);
    }
}
