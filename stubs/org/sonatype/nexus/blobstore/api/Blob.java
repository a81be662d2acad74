// Stand-in for the host's Blob.
package org.sonatype.nexus.blobstore.api;

import java.io.InputStream;

public interface Blob
{
  InputStream getInputStream();
}
