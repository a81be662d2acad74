// Stand-in for the host's CapabilityRegistry.
package org.sonatype.nexus.capability;

import java.util.Collection;

public interface CapabilityRegistry
{
  Collection<? extends CapabilityReference> get(CapabilityReferenceFilterBuilder.CapabilityReferenceFilter filter);
}
