package org.litepal;

import android.content.Context;

/**
 * Stand-in for LitePal (not served here), with the one member the app calls: nothing in the app
 * reads or writes the database, so initialize does nothing.
 */
public class LitePal {
    public static void initialize(Context ctx) {
    }
}
