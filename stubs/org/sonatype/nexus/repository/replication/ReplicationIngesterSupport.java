// Stand-in for the host's ReplicationIngesterSupport.
package org.sonatype.nexus.repository.replication;

import org.sonatype.nexus.blobstore.api.BlobStoreManager;

public abstract class ReplicationIngesterSupport
{
  /**
   * This stub ignores both constructor arguments.
   */
  protected ReplicationIngesterSupport(final BlobStoreManager blobStoreManager, final ReplicationIngesterHelper helper) {
  }
}
