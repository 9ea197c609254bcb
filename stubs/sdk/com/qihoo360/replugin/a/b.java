// Stand-in for RePlugin's host-info helper, under the scrambled name the app calls
// (com.qihoo360.replugin.a.b): g() gives the host app's package name.
package com.qihoo360.replugin.a;

import com.qihoo360.replugin.RePlugin;

public class b {

    public static String g() {
        return RePlugin.getHostContext().getPackageName();
    }
}
