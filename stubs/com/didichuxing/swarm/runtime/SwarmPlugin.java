// Stand-in for the maker's Swarm plugin SDK: the host plugin's activator base.
package com.didichuxing.swarm.runtime;

import org.osgi.framework.BundleActivator;

public abstract class SwarmPlugin implements BundleActivator {
}
