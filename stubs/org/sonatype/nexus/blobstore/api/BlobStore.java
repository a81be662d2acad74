// Stand-in for the host's BlobStore.
package org.sonatype.nexus.blobstore.api;

public interface BlobStore
{
  Blob get(String blobId);
}
