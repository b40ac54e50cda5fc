/*
 * Creates an Analytics bound to the analytics service instance for the given context.
 */
package analytics;

import android.content.Context;

public class AnalyticsFactory {

    public Analytics create(Context context) {
        return new Analytics(context);
    }
}
