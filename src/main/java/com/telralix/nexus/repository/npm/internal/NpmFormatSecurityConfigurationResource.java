/*
 * Builds the generic repository format security configuration resource for the npm format, as one
 * injected named singleton.
 */
package com.telralix.nexus.repository.npm.internal;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.security.RepositoryFormatSecurityConfigurationResource;

@Named
@Singleton
public class NpmFormatSecurityConfigurationResource extends RepositoryFormatSecurityConfigurationResource
{
  @Inject
  public NpmFormatSecurityConfigurationResource(final @Named("npm") Format format) {
    super(format);
  }
}
