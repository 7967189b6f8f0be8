// Stand-in for the maker's ID/card capture SDK (SafetyGod): its verification component (camera flow, a host device).
package com.didi.safety.god.greatwall;

import com.didi.greatwall.protocol.Component;

public class SafetyGodComponent implements Component {
}
