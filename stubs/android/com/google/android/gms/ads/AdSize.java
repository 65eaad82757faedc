/* Ad service stand-in: every ad request answers "no fill". */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
