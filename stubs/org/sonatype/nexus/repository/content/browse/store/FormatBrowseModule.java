// Stand-in for the host's FormatBrowseModule.
package org.sonatype.nexus.repository.content.browse.store;

public abstract class FormatBrowseModule<T extends BrowseNodeDAO>
{
}
