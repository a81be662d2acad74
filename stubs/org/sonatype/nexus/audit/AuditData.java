// Stand-in for the host's AuditData.
package org.sonatype.nexus.audit;

import java.util.Date;
import java.util.Map;

public class AuditData
{
  /**
   * Fewer fields than the host's AuditData, and no getters for them.
   */
  private Object attributes, context, domain, timestamp;

  public void setAttributes(final Map<String, Object> attributes) {
    this.attributes = attributes;
  }

  public void setContext(final String context) {
    this.context = context;
  }

  public void setDomain(final String domain) {
    this.domain = domain;
  }

  public void setTimestamp(final Date timestamp) {
    this.timestamp = timestamp;
  }

  @Override
  public String toString() {
    return timestamp + " " + domain + ": " + context + " " + attributes;
  }
}
