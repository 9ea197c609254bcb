// Stand-in for RePlugin's IPC helper (com.qihoo360.replugin.base.IPC): getPackageName() gives the host
// app's package name.
package com.qihoo360.replugin.base;

import com.qihoo360.replugin.RePlugin;

public class IPC {

    public static String getPackageName() {
        return RePlugin.getHostContext().getPackageName();
    }
}
