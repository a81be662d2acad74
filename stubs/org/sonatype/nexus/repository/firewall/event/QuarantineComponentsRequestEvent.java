// Stand-in for the host's QuarantineComponentsRequestEvent.
package org.sonatype.nexus.repository.firewall.event;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.sonatype.nexus.repository.Repository;

public class QuarantineComponentsRequestEvent
{
  private final List<FirewallComponent> components;

  private final CompletableFuture<List<String>> result = new CompletableFuture<>();

  /**
   * This stub drops the repository argument and keeps only the components.
   */
  public QuarantineComponentsRequestEvent(final Repository repository, final List<FirewallComponent> components) {
    this.components = components;
  }

  public List<FirewallComponent> getComponents() {
    return components;
  }

  public CompletableFuture<List<String>> getResult() {
    return result;
  }

  public record FirewallComponent(String hash, String path, String version)
  {
    public String getPath() {
      return path;
    }

    public String getVersion() {
      return version;
    }
  }
}
