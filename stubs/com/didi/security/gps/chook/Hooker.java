// Stand-in for the security SDK's native location hook (a JNI library, not available): the hook counts as
// installed (nativeHook() reports 1), but it captures no raw location bytes (getB() is null).
package com.didi.security.gps.chook;

public class Hooker {
    public int nativeHook() {
        return 1;
    }

    public static byte[] getB() {
        return null;
    }
}
