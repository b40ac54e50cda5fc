package analyticsservice;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * STAND-IN for the analytics service, which is not served here: events go to the log.
 */
public class AnalyticsService {
    private static final AnalyticsService INSTANCE = new AnalyticsService();

    public static AnalyticsService getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String event, Bundle params) {
        Log.i("Analytics", event + " " + params);
    }
}
