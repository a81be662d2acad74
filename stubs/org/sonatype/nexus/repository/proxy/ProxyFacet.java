// Stand-in for the host's ProxyFacet.
package org.sonatype.nexus.repository.proxy;

import java.time.Duration;

import org.sonatype.nexus.repository.Facet;
import org.sonatype.nexus.repository.Repository;

public interface ProxyFacet
    extends Facet
{
  Config getConfiguration();

  /**
   * Attaching does nothing in this stub.
   */
  @Override
  default void attach(final Repository repository) {
  }

  interface Config
  {
    Duration getMetadataMaxAge();
  }
}
