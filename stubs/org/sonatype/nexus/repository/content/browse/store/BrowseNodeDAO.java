// Stand-in for the host's BrowseNodeDAO.
package org.sonatype.nexus.repository.content.browse.store;

public interface BrowseNodeDAO
{
}
