// Stand-in for the host's CapabilityReferenceFilterBuilder.
package org.sonatype.nexus.capability;

import java.util.function.Predicate;

public class CapabilityReferenceFilterBuilder
{
  public static CapabilityReferenceFilter capabilities() {
    return new CapabilityReferenceFilter(reference -> true);
  }

  public record CapabilityReferenceFilter(Predicate<CapabilityReference> condition)
      implements Predicate<CapabilityReference>
  {
    public CapabilityReferenceFilter withType(final CapabilityType type) {
      return new CapabilityReferenceFilter(condition.and(reference -> type.equals(reference.type())));
    }

    public CapabilityReferenceFilter withProperty(final String key, final String value) {
      return new CapabilityReferenceFilter(condition.and(reference -> value.equals(reference.properties().get(key))));
    }

    public CapabilityReferenceFilter enabled() {
      return new CapabilityReferenceFilter(condition.and(CapabilityReference::enabled));
    }

    @Override
    public boolean test(final CapabilityReference reference) {
      return condition.test(reference);
    }
  }
}
