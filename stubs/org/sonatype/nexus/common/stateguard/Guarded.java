// Stand-in for the host's Guarded.
package org.sonatype.nexus.common.stateguard;

public @interface Guarded
{
  String by();
}
