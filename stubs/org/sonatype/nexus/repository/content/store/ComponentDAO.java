// Stand-in for the host's ComponentDAO.
package org.sonatype.nexus.repository.content.store;

public interface ComponentDAO
{
}
