// Stand-in for the host's CapabilityReference.
package org.sonatype.nexus.capability;

import java.util.Map;

public record CapabilityReference(CapabilityType type, Map<String, String> properties, boolean enabled)
{
}
