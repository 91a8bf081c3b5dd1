// Stand-in for the ad SDK's ad request; it carries nothing.
package com.wemmph.ads;

public final class c {
}
