/*
 * Supplies the storage hooks that NpmQuarantinedVersionFacet relies on: allowed-version lists kept
 * per key in a JCache cache, and metadata blobs read through the BlobStoreManager. The cache is
 * created lazily by cache() under the name getCacheName(). Each entry expires getCacheDuration()
 * after it is created. get, put, clearCache and getEffectiveCacheDuration all go through that
 * single synchronized accessor, so none of them needs the cache to exist beforehand.
 */
package com.telralix.nexus.repository.npm.internal;

import java.util.List;
import java.util.Optional;

import javax.cache.Cache;
import javax.cache.CacheManager;
import javax.cache.configuration.CompleteConfiguration;
import javax.cache.configuration.MutableConfiguration;
import javax.cache.expiry.CreatedExpiryPolicy;
import javax.cache.expiry.Duration;
import javax.inject.Inject;
import javax.inject.Named;

import org.sonatype.nexus.audit.AuditRecorder;
import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobRef;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.capability.CapabilityRegistry;
import org.sonatype.nexus.common.event.EventManager;

/**
 * Keeps the allowed versions of each package in a JCache cache.
 */
@Named
public class NpmQuarantinedVersionFacetImpl
    extends NpmQuarantinedVersionFacet
{
  private final BlobStoreManager blobStoreManager;

  private final CacheManager cacheManager;

  /**
   * Null until the first cache() call, and read or written only inside that synchronized method.
   */
  private Cache<String, List<String>> cache;

  /**
   * The timeout is a property placeholder with 10 as its default, and it is passed unchanged to
   * the superclass.
   */
  @Inject
  public NpmQuarantinedVersionFacetImpl(
      final EventManager eventManager,
      final CapabilityRegistry capabilityRegistry,
      @Named("${nexus.npm.firewall.quarantined_versions_timeout:-10}") final int quarantinedVersionsTimeoutInSeconds,
      final AuditRecorder auditRecorder,
      final BlobStoreManager blobStoreManager,
      final CacheManager cacheManager)
  {
    super(eventManager, capabilityRegistry, quarantinedVersionsTimeoutInSeconds, auditRecorder);
    this.blobStoreManager = blobStoreManager;
    this.cacheManager = cacheManager;
  }

  @Override
  public Optional<Blob> getBlob(final BlobRef blobRef) {
    // Looks up the store named in the ref, then the blob id within it; a missing blob becomes an
    // empty Optional rather than null.
    return Optional.ofNullable(blobStoreManager.get(blobRef.store()).get(blobRef.blobId()));
  }

  @Override
  protected Optional<List<String>> get(final String key) {
    // A key that was never stored, was cleared or has expired gives an empty Optional.
    return Optional.ofNullable(cache().get(key));
  }

  @Override
  protected void put(final String key, final List<String> allowedVersions) {
    cache().put(key, allowedVersions);
  }

  @Override
  public void clearCache() {
    cache().clear();
  }

  @Override
  public Duration getEffectiveCacheDuration() {
    // Reads back the expiry the cache was built with, creating the cache first if needed, so the
    // configured duration is reported even before any entry is stored.
    CompleteConfiguration<String, List<String>> configuration = cache().getConfiguration(CompleteConfiguration.class);
    // For a CreatedExpiryPolicy, the creation expiry is the fixed duration set in cache().
    return configuration.getExpiryPolicyFactory().create().getExpiryForCreation();
  }

  /**
   * Synchronized so that concurrent first calls create the cache only once, because JCache's
   * createCache fails when a cache of that name already exists.
   */
  private synchronized Cache<String, List<String>> cache() {
    if (cache == null) {
      cache = cacheManager.createCache(getCacheName(), new MutableConfiguration<String, List<String>>()
          .setExpiryPolicyFactory(CreatedExpiryPolicy.factoryOf(getCacheDuration())));
    }
    return cache;
  }
}
