// Stand-in for the maker's ID/card capture SDK (SafetyGod, 2020 flow): its verification component.
package com.didi.safety.god2020.greatwall;

import com.didi.greatwall.protocol.Component;

public class SafetyGodComponent2 implements Component {
}
