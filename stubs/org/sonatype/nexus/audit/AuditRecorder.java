// Stand-in for the host's AuditRecorder.
package org.sonatype.nexus.audit;

public interface AuditRecorder
{
  void record(AuditData data);
}
