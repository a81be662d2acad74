// Stand-in for the host's EventManager.
package org.sonatype.nexus.common.event;

public interface EventManager
{
  void post(Object event);
}
