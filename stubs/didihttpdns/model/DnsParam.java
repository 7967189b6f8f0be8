// Stand-in for the maker's HttpDns SDK: what HttpDns is set up with.
package didihttpdns.model;

import java.util.List;

public class DnsParam {
    public List<String> hostNames;
    public String uid;
}
