package com.telralix.nexus.repository.content.npm.browse;

import org.sonatype.nexus.repository.content.browse.store.BrowseNodeDAO;

/**
 * Npm browse node data access operations.
 */
public interface NpmBrowseNodeDAO extends BrowseNodeDAO {
}
