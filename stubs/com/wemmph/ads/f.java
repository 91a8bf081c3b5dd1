// Stand-in for the ad SDK's banner size; the one size the app asks for.
package com.wemmph.ads;

public final class f {
    public static final f a = new f();
}
