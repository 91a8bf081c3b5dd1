// Stand-in for the analytics SDK: it records and sends nothing.
package com.umeng.example.analytics;

import android.content.Context;

public final class MyUm {
    public static void ac(Context context) {
    }
}
