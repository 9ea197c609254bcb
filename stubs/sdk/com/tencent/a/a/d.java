// Stand-in for Tencent location SDK's location listener, under the scrambled name the app uses
// (com.tencent.a.a.d): a(c, error, reason) gets a fix (error 0) or a failure; a(name, status, desc) a
// status change.
package com.tencent.a.a;

public interface d {
    void a(c location, int error, String reason);

    void a(String name, int status, String desc);
}
