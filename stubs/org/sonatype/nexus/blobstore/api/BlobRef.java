// Stand-in for the host's BlobRef.
package org.sonatype.nexus.blobstore.api;

public record BlobRef(String store, String blobId)
{
}
