/*
 * Looks up resources by name at run time, in the app's own package.
 */
package com.quavizo.sdk.utils;

import android.content.Context;

public class ResourceUtil {

    /**
     * The id of the resource of this type and name in the app's package, or 0.
     */
    public static int getIdentifier(Context context, String type, String name) {
        // The platform call takes the name first and the type second, the reverse of this method's
        // parameter order.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
