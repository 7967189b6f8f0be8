// Stand-in for the maker's share SDK (OneKeyShare): share targets, by the type names pages use.
package com.didi.onekeyshare.entity;

public enum SharePlatform {
    WXCHAT_PLATFORM("wechat"), WXMOMENTS_PLATFORM("timeline"), QQ_PLATFORM("qq"), SMS_PLATFORM("sms"),
    SYSTEM_PLATFORM("system");

    private final String typeName;

    SharePlatform(String typeName) {
        this.typeName = typeName;
    }

    public String typeName() {
        return typeName;
    }

    public static SharePlatform fromType(String type) {
        for (SharePlatform p : values()) {
            if (p.typeName.equalsIgnoreCase(type)) {
                return p;
            }
        }
        return null;
    }
}
