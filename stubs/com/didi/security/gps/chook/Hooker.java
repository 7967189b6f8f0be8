// Stand-in for the security SDK's native location hook (a JNI library, not available): the hook cannot be
// installed, so nativeHook() reports failure (0) and no raw location bytes are ever captured.
package com.didi.security.gps.chook;

public class Hooker {
    public int nativeHook() {
        return 0;
    }

    public static byte[] getB() {
        return null;
    }
}
