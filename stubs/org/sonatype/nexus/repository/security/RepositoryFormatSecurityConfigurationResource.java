// Stand-in for the host's RepositoryFormatSecurityConfigurationResource.
package org.sonatype.nexus.repository.security;

import org.sonatype.nexus.repository.Format;

public class RepositoryFormatSecurityConfigurationResource
{
  private final Format format;

  public RepositoryFormatSecurityConfigurationResource(final Format format) {
    this.format = format;
  }

  public Format getFormat() {
    return format;
  }
}
