/*
 * Removes quarantined versions from npm package metadata in a repository, but only when the
 * repository's npm attributes enable removal and an enabled firewall audit capability names that
 * repository. The entry method reads version-to-hash pairs from the metadata blob. It takes
 * quarantined versions either from a per-package cache of allowed versions or by posting a
 * QuarantineComponentsRequestEvent and waiting for its result. Each quarantined version becomes a
 * field matcher that removes it, plus one matcher that rewrites latest; these are appended to the
 * caller's list and the filtering is audited. Subclasses supply blob lookup and the cache
 * operations; the cache name and duration come from the repository name and its proxy
 * metadataMaxAge.
 */
package com.telralix.nexus.repository.npm.internal;

import com.telralix.nexus.repository.content.npm.NpmContentFacet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.function.Predicate;

import javax.cache.expiry.Duration;

import org.sonatype.nexus.audit.AuditData;
import org.sonatype.nexus.audit.AuditRecorder;
import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobRef;
import org.sonatype.nexus.capability.CapabilityReference;
import org.sonatype.nexus.capability.CapabilityReferenceFilterBuilder.CapabilityReferenceFilter;
import org.sonatype.nexus.capability.CapabilityRegistry;
import org.sonatype.nexus.capability.CapabilityType;
import org.sonatype.nexus.common.event.EventManager;
import org.sonatype.nexus.common.stateguard.Guarded;
import org.sonatype.nexus.repository.Facet;
import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.firewall.event.QuarantineComponentsRequestEvent;
import org.sonatype.nexus.repository.proxy.ProxyFacet;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static java.util.concurrent.TimeUnit.MINUTES;
import static java.util.concurrent.TimeUnit.SECONDS;
import static java.util.stream.Collectors.toList;
import static org.sonatype.nexus.capability.CapabilityReferenceFilterBuilder.capabilities;
import static org.sonatype.nexus.repository.FacetSupport.State.STARTED;

@Facet.Exposed
public abstract class NpmQuarantinedVersionFacet
    extends FacetSupport
{
  /**
   * Key of a boolean in the repository's "npm" configuration attributes; only an explicit true
   * turns filtering on.
   */
  public static final String REMOVE_QUARANTINED_KEY = "removeQuarantinedVersions";

  /**
   * Capability type that must be enabled, with a repository property equal to the repository name,
   * for filtering to run.
   */
  public static final String CLM_CAPABILITY_TYPE_ID = "firewall.audit";

  public static final String REPOSITORY_KEY = "repository";

  /**
   * Suffix combined with the repository name by getCacheName, so each repository gets its own
   * cache.
   */
  public static final String CACHE_NAME = "NPM_FIREWALL_ALLOWED_VERSIONS";

  private final EventManager eventManager;

  /**
   * Validated to be positive in the constructor; bounds the wait for the quarantine request
   * result.
   */
  private final int quarantinedVersionsTimeoutInSeconds;

  private final CapabilityRegistry capabilityRegistry;

  private final AuditRecorder auditRecorder;

  public NpmQuarantinedVersionFacet(
      final EventManager eventManager,
      final CapabilityRegistry capabilityRegistry,
      final int quarantinedVersionsTimeoutInSeconds,
      final AuditRecorder auditRecorder)
  {
    this.eventManager = checkNotNull(eventManager);
    this.capabilityRegistry = checkNotNull(capabilityRegistry);
    checkArgument(
        quarantinedVersionsTimeoutInSeconds > 0,
        "nexus.npm.firewall.quarantined_versions_timeout must be > 0. Value was %s",
        quarantinedVersionsTimeoutInSeconds);
    this.quarantinedVersionsTimeoutInSeconds = quarantinedVersionsTimeoutInSeconds;
    this.auditRecorder = auditRecorder;
  }

  /**
   * Appends removal matchers to fieldMatchers in place; it neither returns nor throws errors from
   * filtering, so callers get unfiltered metadata on failure.
   */
  @Guarded(by = STARTED)
  public void maybeAddExcludedVersionsFieldMatchers(
      final List<NpmFieldMatcher> fieldMatchers,
      final NpmPackageId packageId,
      final BlobRef blobRef,
      final Repository repository)
  {
    Boolean removeQuarantinedVersions = repository.getConfiguration()
        .attributes("npm")
        .get(REMOVE_QUARANTINED_KEY, Boolean.class);
    // Boolean.TRUE.equals makes a missing attribute count as false; short-circuiting skips the
    // capability lookup when the flag is off.
    if (!Boolean.TRUE.equals(removeQuarantinedVersions) || !isFirewallEnabled(repository)) {
      return;
    }

    if (blobRef != null) {
      try {
        removeQuarantinedComponents(packageId, fieldMatchers, getBlob(blobRef), repository);
      }
      catch (Exception e) {
        // The exception is swallowed. The stack trace is passed only when debug logging is on;
        // otherwise the placeholder gets null.
        log.warn(
            "Error removing quarantined versions from metadata: {}",
            e.getMessage(),
            log.isDebugEnabled() ? e : null);
      }
    }
  }

  public abstract Optional<Blob> getBlob(BlobRef blobRef);

  /**
   * Returns the allowed versions cached for a package id; empty means no cache entry, which forces
   * a firewall request.
   */
  protected abstract Optional<List<String>> get(String key);

  /**
   * Stores allowed versions, not quarantined ones, for a package id.
   */
  protected abstract void put(String key, List<String> allowedVersions);

  public abstract void clearCache();

  protected Duration getCacheDuration() {
    java.time.Duration metadataMaxAge = getRepository()
        .facet(ProxyFacet.class)
        .getConfiguration()
        .getMetadataMaxAge();

    // toMinutes truncates, so a 90-second metadataMaxAge gives a 1-minute duration and 30 seconds
    // gives 0.
    Duration cacheDuration = new Duration(MINUTES, metadataMaxAge.toMinutes());

    log.debug("Using metadataMaxAge for repository {}: {} {}",
        getRepository().getName(),
        cacheDuration.getDurationAmount(),
        cacheDuration.getTimeUnit());

    return cacheDuration;
  }

  public abstract Duration getEffectiveCacheDuration();

  /**
   * For repository "npm-proxy" this yields "npm-proxy-NPM_FIREWALL_ALLOWED_VERSIONS".
   */
  protected String getCacheName() {
    return getRepository().getName() + "-" + CACHE_NAME;
  }

  /**
   * Does nothing if the blob is absent. An IOException from parsing propagates to the catch in
   * maybeAddExcludedVersionsFieldMatchers.
   */
  private void removeQuarantinedComponents(
      final NpmPackageId packageId,
      final List<NpmFieldMatcher> fieldMatchers,
      Optional<Blob> blob,
      Repository repository) throws IOException
  {
    if (blob.isPresent()) {
      Map<String, String> versionHashes = MetadataVersionParser.readVersionHashes(blob.get().getInputStream());
      List<QuarantineComponentsRequestEvent.FirewallComponent> components = buildFirewallComponents(versionHashes, packageId);
      // Versions come from all map keys, while buildFirewallComponents drops null keys; the latest
      // rewrite receives this full list.
      List<String> versions = new ArrayList<>(versionHashes.keySet());

      List<String> quarantinedVersions = getQuarantinedVersions(packageId, repository, versions, components);

      List<NpmFieldMatcher> excludeVersions = quarantinedVersions.stream()
          .map(v -> NpmFieldFactory.removeObjectFieldMatcher(v, "/versions/" + v))
          .collect(toList());

      // Must run after the removal matchers are built, because it only adds the latest rewrite
      // when at least one version is excluded.
      maybeRewriteLatest(excludeVersions, quarantinedVersions, versions);

      fieldMatchers.addAll(excludeVersions);
      // Auditing happens after matchers are added, so an audit failure still leaves the filtering
      // in place.
      if (!quarantinedVersions.isEmpty()) {
        log.info("Filtering quarantined versions for packageId {} metadata:{}", packageId, quarantinedVersions);
        auditNpmQuarantinedVersions(packageId.id(), repository.getName(), quarantinedVersions);
      }
    }
  }

  /**
   * Pairs each version's hash with its tarball path; the firewall's answer is matched back to
   * versions by that path.
   */
  private List<QuarantineComponentsRequestEvent.FirewallComponent> buildFirewallComponents(
      Map<String, String> versionHashes,
      NpmPackageId packageId)
  {
    return versionHashes.entrySet().stream()
        .filter(versionHash -> versionHash.getKey() != null)
        .map(versionHash -> new QuarantineComponentsRequestEvent.FirewallComponent(
            versionHash.getValue(),
            NpmContentFacet.tarballPath(packageId, versionHash.getKey()),
            versionHash.getKey()
        ))
        .collect(toList());
  }

  private List<String> getQuarantinedVersions(
      NpmPackageId packageId,
      Repository repository,
      List<String> versions,
      List<QuarantineComponentsRequestEvent.FirewallComponent> components)
  {
    try {
      // Cache hit path: no event is posted.
      Optional<List<String>> cachedAllowedVersionsOpt = get(packageId.id());
      if (cachedAllowedVersionsOpt.isPresent()) {
        // Any version missing from the cached allowed list counts as quarantined. With cached
        // [1.0.0] and metadata 1.0.0 and 1.1.0, 1.1.0 is filtered out until the entry expires.
        return versions.stream().filter(quarantined(cachedAllowedVersionsOpt.get())).collect(toList());
      }
      else {
        QuarantineComponentsRequestEvent request = new QuarantineComponentsRequestEvent(repository, components);
        eventManager.post(request);
        // Blocks the calling thread for up to the configured number of seconds; on expiry a
        // TimeoutException is thrown.
        List<String> quarantinedPaths = request.getResult().get(quarantinedVersionsTimeoutInSeconds, SECONDS);

        List<String> quarantinedVersions = new ArrayList<>();
        List<String> allowedVersions = new ArrayList<>();
        // Every component lands in exactly one list, so allowed plus quarantined covers all
        // non-null versions.
        for (QuarantineComponentsRequestEvent.FirewallComponent component : components) {
          if (quarantinedPaths.contains(component.getPath())) {
            quarantinedVersions.add(component.getVersion());
          }
          else {
            allowedVersions.add(component.getVersion());
          }
        }

        // Caching the allowed set lets later calls derive quarantined versions without another
        // request.
        put(packageId.id(), allowedVersions);

        return quarantinedVersions;
      }
    }
    catch (InterruptedException | TimeoutException | ExecutionException e) {
      // Restores the interrupt flag that was cleared when InterruptedException was thrown.
      if (e instanceof InterruptedException) {
        Thread.currentThread().interrupt();
      }
      log.error("Error getting quarantined versions for packageId '{}'", packageId.id(), e);
      // Rethrown unchecked, then caught and logged as a warning by the entry method.
      throw new RuntimeException(e);
    }
  }

  /**
   * True when at least one enabled capability of the firewall audit type has its repository
   * property set to this repository's name.
   */
  private boolean isFirewallEnabled(final Repository repository) {
    CapabilityReferenceFilter capabilityReferenceFilter = capabilities()
        .withType(new CapabilityType(CLM_CAPABILITY_TYPE_ID)).withProperty(REPOSITORY_KEY, repository.getName())
        .enabled();
    Collection<? extends CapabilityReference> capabilityReferences = capabilityRegistry.get(capabilityReferenceFilter);
    return !capabilityReferences.isEmpty();
  }

  private void maybeRewriteLatest(
      final List<NpmFieldMatcher> excludeVersions, final List<String> quarantinedVersions,
      final List<String> allVersions)
  {
    if (excludeVersions.size() > 0) {
      excludeVersions.add(NpmFieldFactory.rewriteLatest(quarantinedVersions, allVersions));
    }
  }

  /**
   * Returns a filter that keeps versions that are not in allowedVersions. The list lookup is
   * linear for each version.
   */
  private Predicate<String> quarantined(List<String> allowedVersions) {
    return version -> !allowedVersions.contains(version);
  }

  /**
   * Records the repository, format, package id and quarantined versions under the "Npm Quarantine"
   * domain.
   */
  private void auditNpmQuarantinedVersions(
      final String packageId,
      final String repository,
      final List<String> quarantinedVersions)
  {
    AuditData auditData = new AuditData();
    Map<String, Object> attributes = new HashMap<>();
    attributes.put("repository.name", repository);
    attributes.put("format", "NPM");
    attributes.put("package.id", packageId);
    attributes.put("vulnerable.versions.list", quarantinedVersions);
    auditData.setAttributes(attributes);
    auditData.setContext("Filtering quarantined versions");
    auditData.setDomain("Npm Quarantine");
    auditData.setTimestamp(new Date());
    auditRecorder.record(auditData);
  }
}
