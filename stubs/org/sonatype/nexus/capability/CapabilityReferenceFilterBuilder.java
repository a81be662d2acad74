// Stand-in for the host's CapabilityReferenceFilterBuilder.
package org.sonatype.nexus.capability;

import java.util.function.Predicate;

public class CapabilityReferenceFilterBuilder
{
  public static CapabilityReferenceFilter capabilities() {
    return reference -> true;
  }

  public interface CapabilityReferenceFilter
      extends Predicate<CapabilityReference>
  {
    default CapabilityReferenceFilter withType(final CapabilityType type) {
      return reference -> test(reference) && type.equals(reference.type());
    }

    default CapabilityReferenceFilter withProperty(final String key, final String value) {
      return reference -> test(reference) && value.equals(reference.properties().get(key));
    }

    default CapabilityReferenceFilter enabled() {
      return reference -> test(reference) && reference.enabled();
    }
  }
}
