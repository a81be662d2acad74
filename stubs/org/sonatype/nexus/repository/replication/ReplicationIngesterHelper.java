// Stand-in for the host's ReplicationIngesterHelper.
package org.sonatype.nexus.repository.replication;

public class ReplicationIngesterHelper
{
}
