// Plays the host: wires the plug-in's classes as the host would and runs them on the command line's input.
package example;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.cache.Caching;
import javax.inject.Named;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.nexus.repository.content.npm.browse.NpmBrowseModule;
import com.telralix.nexus.repository.npm.NpmReplicationIngester;
import com.telralix.nexus.repository.npm.internal.NpmFieldMatcher;
import com.telralix.nexus.repository.npm.internal.NpmFormatSecurityConfigurationResource;
import com.telralix.nexus.repository.npm.internal.NpmPackageId;
import com.telralix.nexus.repository.npm.internal.NpmQuarantinedVersionFacet;
import com.telralix.nexus.repository.npm.internal.NpmQuarantinedVersionFacetImpl;
import org.sonatype.nexus.audit.AuditData;
import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobRef;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.capability.CapabilityReference;
import org.sonatype.nexus.capability.CapabilityType;
import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.firewall.event.QuarantineComponentsRequestEvent;
import org.sonatype.nexus.repository.proxy.ProxyFacet;
import org.sonatype.nexus.repository.replication.ReplicationIngesterHelper;

public class NpmPluginHost
{
  public final Repository repository = new Repository("npm-proxy");

  public final List<CapabilityReference> capabilities = new ArrayList<>();

  public int firewallCalls;

  public final List<AuditData> audits = new ArrayList<>();

  private final Map<String, Blob> blobs = new HashMap<>();

  /**
   * Every store name maps to the same in-memory map, so the store part of a BlobRef is ignored
   * here.
   */
  private final BlobStoreManager blobStoreManager = store -> blobs::get;

  public final NpmQuarantinedVersionFacetImpl facet;

  public NpmPluginHost(final int timeout, final List<String> quarantinedVersions) {
    repository.getConfiguration().attributes("npm").put(NpmQuarantinedVersionFacet.REMOVE_QUARANTINED_KEY, true);
    capabilities.add(new CapabilityReference(new CapabilityType(NpmQuarantinedVersionFacet.CLM_CAPABILITY_TYPE_ID),
        Map.of(NpmQuarantinedVersionFacet.REPOSITORY_KEY, repository.getName()), true));
    repository.attach(ProxyFacet.class, (ProxyFacet) () -> () -> Duration.ofHours(1));
    facet = new NpmQuarantinedVersionFacetImpl(event -> {
      QuarantineComponentsRequestEvent request = (QuarantineComponentsRequestEvent) event;
      firewallCalls++;
      // This fake firewall reports as quarantined the paths of components whose version is listed;
      // a null list makes the supplier throw and fail the request.
      request.getResult().completeAsync(() -> request.getComponents().stream()
          .filter(component -> quarantinedVersions.contains(component.getVersion()))
          .map(component -> component.getPath()).toList());
    }, filter -> capabilities.stream().filter(filter).toList(), timeout, audits::add, blobStoreManager,
        Caching.getCachingProvider().getCacheManager(URI.create(toString()), null));
    repository.attach(NpmQuarantinedVersionFacet.class, facet);
  }

  public JsonNode filter(final String packageId, final byte[] metadata) throws IOException {
    blobs.put(packageId, () -> new ByteArrayInputStream(metadata));
    List<NpmFieldMatcher> fieldMatchers = new ArrayList<>();
    facet.maybeAddExcludedVersionsFieldMatchers(
        fieldMatchers, new NpmPackageId(packageId), new BlobRef("default", packageId), repository);
    JsonNode tree = new ObjectMapper().readTree(metadata);
    fieldMatchers.forEach(fieldMatcher -> fieldMatcher.apply(tree));
    return tree;
  }

  public List<String> otherJobs() {
    return List.of(new NpmReplicationIngester(blobStoreManager, new ReplicationIngesterHelper()).getFormat(),
        new NpmFormatSecurityConfigurationResource(new Format("npm")).getFormat().toString(),
        NpmBrowseModule.class.getAnnotation(Named.class).value(),
        NpmBrowseModule.class.getGenericSuperclass().getTypeName());
  }

  public static void main(final String[] args) throws IOException {
    NpmPluginHost host = new NpmPluginHost(Integer.getInteger("nexus.npm.firewall.quarantined_versions_timeout", 10),
        List.of(args).subList(2, args.length));
    System.out.println(host.filter(args[0], Files.readAllBytes(Paths.get(args[1]))).toPrettyString());
    host.audits.forEach(audit -> System.out.println("Audit: " + audit));
    var duration = host.facet.getEffectiveCacheDuration();
    System.out.println("Cache duration: " + duration.getDurationAmount() + " " + duration.getTimeUnit());
    System.out.println("Other jobs: " + host.otherJobs());
  }
}
