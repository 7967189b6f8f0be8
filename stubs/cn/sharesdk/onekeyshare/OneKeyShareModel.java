// Stand-in for the maker's share SDK (OneKeyShare): what one share carries.
package cn.sharesdk.onekeyshare;

import com.didi.onekeyshare.entity.SharePlatform;

import java.util.HashMap;

public class OneKeyShareModel {
    public SharePlatform platform;
    public String url;
    public String imgUrl;
    public String title;
    public String content;
    public String smsMessage;
    public String type;
    public HashMap<String, String> extra;

    public OneKeyShareModel(SharePlatform platform) {
        this.platform = platform;
    }
}
