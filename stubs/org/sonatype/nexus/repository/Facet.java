// Stand-in for the host's Facet.
package org.sonatype.nexus.repository;

public interface Facet
{
  void attach(Repository repository);

  @interface Exposed
  {
  }
}
