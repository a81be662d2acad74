/*
 * Supplies the npm replication ingester, passing the injected blob store manager and replication
 * helper to ReplicationIngesterSupport, which does the ingest work; only the format name is set
 * here.
 */
package com.telralix.nexus.repository.npm;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.repository.replication.ReplicationIngester;
import org.sonatype.nexus.repository.replication.ReplicationIngesterHelper;
import org.sonatype.nexus.repository.replication.ReplicationIngesterSupport;

/**
 * Singleton, so one shared instance serves every npm replication.
 */
@Named("npm")
@Singleton
public class NpmReplicationIngester
    extends ReplicationIngesterSupport
    implements ReplicationIngester
{
  @Inject
  public NpmReplicationIngester(
      final BlobStoreManager blobstoreManager,
      final ReplicationIngesterHelper replicationIngesterHelper)
  {
    super(blobstoreManager, replicationIngesterHelper);
  }

  @Override
  public String getFormat() {
    // Same value as the @Named qualifier above.
    return "npm";
  }
}
