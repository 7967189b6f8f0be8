// Stand-in for the relocated copy of commons-codec (package org.apache.commons.codec2) that no registry serves:
// hands on to the served commons-codec.
package org.apache.commons.codec2.binary;

public class Base64 {

    public static byte[] decodeBase64(String base64String) {
        return org.apache.commons.codec.binary.Base64.decodeBase64(base64String);
    }
}
