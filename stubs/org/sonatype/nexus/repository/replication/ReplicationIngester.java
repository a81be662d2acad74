// Stand-in for the host's ReplicationIngester.
package org.sonatype.nexus.repository.replication;

public interface ReplicationIngester
{
  String getFormat();
}
