// Stand-in for the host's FacetSupport.
package org.sonatype.nexus.repository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lacks the host's init, start, stop and destroy lifecycle methods.
 */
public abstract class FacetSupport
    implements Facet
{
  protected final Logger log = LoggerFactory.getLogger(getClass());

  private Repository repository;

  @Override
  public void attach(final Repository repository) {
    this.repository = repository;
  }

  protected Repository getRepository() {
    return repository;
  }

  public interface State
  {
    String STARTED = "STARTED";
  }
}
