/*
 * Registered under the alias "nimble", this reports the message center's app type as the text form
 * of a fixed number.
 */
package com.didi.nimble;

import com.didi.drouter.annotation.Service;
import com.didi.drouter.service.AnyAbility;
import com.garvilix.delta.workbench.push.nimble.MessageCenterDataGenerator;

@Service(alias = "nimble", function = AnyAbility.class)
public class MessageCenterDataGeneratorImpl extends MessageCenterDataGenerator {

	@Override
	public String getAppType() {
		// String.valueOf yields "1077", so callers always receive a String, never the int.
		return String.valueOf(1077);
	}
}
