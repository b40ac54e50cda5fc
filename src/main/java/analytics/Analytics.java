/*
 * Wraps the analytics service instance obtained for a context and logs named events with no
 * parameter, one text parameter or one int parameter. Each parameterised event gets a fresh Bundle
 * holding its single value under the caller's key.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import analyticsservice.AnalyticsService;

/**
 * Sends the app's usage events to the analytics service.
 */
public class Analytics {
    private final AnalyticsService service;

    /**
     * Package-private, so outside this package an instance comes from AnalyticsFactory.create.
     */
    Analytics(Context context) {
        service = AnalyticsService.getInstance(context);
    }

    public void logEvent(Context context, String event) {
        service.logEvent(event, new Bundle());
    }

    public void logEventWithText(Context context, String event, String key, String text) {
        Bundle params = new Bundle();
        params.putString(key, text);
        service.logEvent(event, params);
    }

    public void logEventWithNumber(Context context, String event, String key, int number) {
        Bundle params = new Bundle();
        params.putInt(key, number);
        service.logEvent(event, params);
    }
}
