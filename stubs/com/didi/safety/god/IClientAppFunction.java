// Stand-in for the maker's ID/card capture SDK (SafetyGod): the functions the host app lends it.
package com.didi.safety.god;

public interface IClientAppFunction {
    void openUrl(String url);

    void openCustomerService();
}
