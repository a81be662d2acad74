// Stand-in for the host's BlobStoreManager.
package org.sonatype.nexus.blobstore.api;

public interface BlobStoreManager
{
  BlobStore get(String name);
}
