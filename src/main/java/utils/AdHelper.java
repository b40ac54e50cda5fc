package utils;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;

public class AdHelper {

    /**
     * The cast framework's context, or null where the framework can not start.
     */
    public static CastContext getCastContext(Context context) {
        try {
            return CastContext.getSharedInstance(context);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
