package com.telralix.nexus.repository.content.npm.browse;

import javax.inject.Named;

import org.sonatype.nexus.repository.content.browse.store.FormatBrowseModule;

/**
 * Binds the NPM browse store.
 */
@Named("npm")
public class NpmBrowseModule
    extends FormatBrowseModule<NpmBrowseNodeDAO>
{
}
