/*
 * Drives the plug-in through NpmPluginHost, which wires NpmQuarantinedVersionFacetImpl to a fake
 * firewall, a capability list, an audit list and an in-memory blob map. The filtering tests run
 * the fixed METADATA for @scope/name and check the rewritten JSON, the number of firewall
 * requests, the audit record and the caching. The last three tests check the values that other
 * plug-in classes report through otherJobs().
 */
package com.telralix.nexus.repository.npm.internal;

import java.io.IOException;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.telralix.nexus.repository.content.npm.NpmContentFacet;
import example.NpmPluginHost;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class NpmPluginTest
{
  /**
   * Four versions with latest at 1.1.0; 1.3.0-rc contains '-', so it can never become latest.
   */
  private static final String METADATA =
      "{\"dist-tags\":{\"latest\":\"1.1.0\"},\"versions\":{\"1.0.0\":{},\"1.1.0\":{},\"1.2.0\":{},\"1.3.0-rc\":{}}}";

  /**
   * Taken from a separate host with nothing quarantined, once for each test instance.
   */
  private final List<String> otherJobs = host().otherJobs();

  private static NpmPluginHost host(final String... quarantinedVersions) {
    return new NpmPluginHost(10, List.of(quarantinedVersions));
  }

  private static JsonNode filter(final NpmPluginHost host) throws IOException {
    return host.filter("@scope/name", METADATA.getBytes());
  }

  @Test
  public void filtersQuarantinedVersionsMovesLatestAndCachesTheAllowedOnes() throws Exception {
    NpmPluginHost host = host("1.1.0");
    // Quarantining 1.1.0 must drop its versions entry and move latest to 1.2.0, the last allowed
    // version without '-'.
    JsonNode metadata = filter(host);
    assertEquals("{\"dist-tags\":{\"latest\":\"1.2.0\"},\"versions\":{\"1.0.0\":{},\"1.2.0\":{},\"1.3.0-rc\":{}}}",
        metadata.toString());
    assertTrue(host.audits.get(0).toString().contains("vulnerable.versions.list=[1.1.0]"));
    // The second filter is answered from the allowed-versions cache, so the firewall count stays
    // at 1.
    assertEquals(metadata, filter(host));
    assertEquals(1, host.firewallCalls);
    // Clearing the cache forces the next filter to ask the firewall again.
    host.facet.clearCache();
    filter(host);
    assertEquals(2, host.firewallCalls);
    assertEquals("@scope/name/-/name-1.2.0.tgz", NpmContentFacet.tarballPath(new NpmPackageId("@scope/name"), "1.2.0"));
    assertEquals(60, host.facet.getEffectiveCacheDuration().getDurationAmount());
    // With only 1.0.0 quarantined, the original latest 1.1.0 is kept.
    assertEquals("1.1.0", filter(host("1.0.0")).at("/dist-tags/latest").asText());
    // Quarantining every release leaves only 1.3.0-rc, which the '-' rule excludes, so the latest
    // tag is removed.
    assertTrue(filter(host("1.0.0", "1.1.0", "1.2.0")).at("/dist-tags/latest").isMissingNode());
  }

  @Test
  public void leavesMetadataAloneWhenOffWithoutFirewallOrWhenTheFirewallFails() throws Exception {
    NpmPluginHost off = host("1.2.0");
    // With the repository's remove-quarantined attribute off, neither filtering nor a firewall
    // request may happen.
    off.repository.getConfiguration().attributes("npm").put(NpmQuarantinedVersionFacet.REMOVE_QUARANTINED_KEY, false);
    NpmPluginHost noFirewall = host("1.2.0");
    // With no firewall capability for this repository, the metadata must pass through unchanged.
    noFirewall.capabilities.clear();
    // A null quarantine list makes the fake firewall's supplier throw, so the request's future
    // completes exceptionally and the metadata must come back unchanged.
    NpmPluginHost failing = new NpmPluginHost(10, null);
    for (NpmPluginHost host : List.of(off, noFirewall, failing)) {
      assertEquals(METADATA, filter(host).toString());
    }
    // The failing host is left out of the sum because it does reach the firewall.
    assertEquals(0, off.firewallCalls + noFirewall.firewallCalls);
    assertThrows(IllegalArgumentException.class, () -> new NpmPluginHost(0, List.of()));
  }

  @Test
  public void ingesterServesNpm() {
    assertEquals("npm", otherJobs.get(0));
  }

  @Test
  public void securityResourceServesNpm() {
    assertEquals("npm", otherJobs.get(1));
  }

  @Test
  public void browseModuleBindsNpmBrowseNodeDao() {
    assertEquals("npm", otherJobs.get(2));
    // Index 3 is NpmBrowseModule's generic superclass name, which must be parameterized with
    // NpmBrowseNodeDAO.
    assertTrue(otherJobs.get(3).endsWith(".npm.browse.NpmBrowseNodeDAO>"));
  }
}
