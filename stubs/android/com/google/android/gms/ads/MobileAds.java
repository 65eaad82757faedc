/* Ad service stand-in: every ad request answers "no fill". */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) { }
}
