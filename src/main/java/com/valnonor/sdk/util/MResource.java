package com.valnonor.sdk.util;

import android.content.Context;

/** Finds the SDK's resources by name, so it needs no R class: 0 when there is none. */
public class MResource {

    public static int getIdByName(Context context, String type, String name) {
        // Looks in the host app's package, so the SDK's resources must be merged into the app.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
