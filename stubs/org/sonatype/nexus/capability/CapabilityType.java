// Stand-in for the host's CapabilityType.
package org.sonatype.nexus.capability;

public record CapabilityType(String typeId)
{
}
