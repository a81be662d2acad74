package com.telralix.nexus.repository.content.npm.internal.store;

import org.sonatype.nexus.repository.content.store.ComponentDAO;

/**
 * Npm component data access operations.
 *
 */
public interface NpmComponentDAO extends ComponentDAO {
}
