package org.litepal;

import android.content.Context;

/**
 * Stand-in for LitePal (not served here), with the one member the app calls: it keeps the
 * application context for the database it would open.
 */
public class LitePal {
    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
