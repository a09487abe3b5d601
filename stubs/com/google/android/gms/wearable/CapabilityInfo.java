// Stand-in for Play services' wearable CapabilityInfo: the ids of the nodes that have a capability.
package com.google.android.gms.wearable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CapabilityInfo {
    private final Set<String> nodes;

    public CapabilityInfo(Set<String> nodes) {
        this.nodes = Collections.unmodifiableSet(new HashSet<>(nodes));
    }

    public Set<String> getNodes() {
        return nodes;
    }
}
