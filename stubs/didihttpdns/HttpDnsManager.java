// Stand-in for the maker's HttpDns SDK: keeps the hosts to pre-resolve and the request signer. Names are
// resolved by the system (the stand-in servers are on loopback), so nothing is fetched.
package didihttpdns;

import android.content.Context;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import didihttpdns.model.DnsParam;

public final class HttpDnsManager {
    private static final HttpDnsManager INSTANCE = new HttpDnsManager();

    private List<String> mHosts = Collections.emptyList();
    private Signer mSigner;

    private HttpDnsManager() {
    }

    public static HttpDnsManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, DnsParam param, Signer signer) {
        mHosts = param.hostNames == null ? Collections.<String>emptyList() : param.hostNames;
        mSigner = signer;
    }

    public List<String> getHosts() {
        return mHosts;
    }

    /** Signs the parameters of an HttpDns query. */
    public interface Signer {
        String sign(Map<String, String> params);
    }
}
