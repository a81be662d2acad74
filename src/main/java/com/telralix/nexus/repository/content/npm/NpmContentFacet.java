/*
 * Builds a version's tarball path from the package id, so "@scope/name" and 1.2.0 give
 * "@scope/name/-/name-1.2.0.tgz".
 */
package com.telralix.nexus.repository.content.npm;

import com.telralix.nexus.repository.npm.internal.NpmPackageId;

/**
 * Npm content paths.
 */
public interface NpmContentFacet
{
  static String tarballPath(final NpmPackageId packageId, final String version) {
    String id = packageId.id();
    return id + "/-/" + id.substring(id.lastIndexOf('/') + 1) + "-" + version + ".tgz";
  }
}
