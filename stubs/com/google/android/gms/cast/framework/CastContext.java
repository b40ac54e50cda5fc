package com.google.android.gms.cast.framework;

import android.content.Context;

/**
 * STAND-IN for the cast framework's context, which is not served here. There are no cast
 * devices behind it.
 */
public class CastContext {
    private static final CastContext INSTANCE = new CastContext();

    public static CastContext getSharedInstance(Context context) {
        return INSTANCE;
    }
}
