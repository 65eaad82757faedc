/* Player stand-in, 2.5 shapes: reads the media over HTTP, with no decoder. */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter { }
