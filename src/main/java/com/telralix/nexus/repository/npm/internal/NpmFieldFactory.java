/*
 * Builds NpmFieldMatcher instances: one that deletes a named field, and one that moves
 * dist-tags.latest off a quarantined version.
 */
package com.telralix.nexus.repository.npm.internal;

import java.util.List;

import com.fasterxml.jackson.databind.node.TextNode;

/**
 * Makes the field matchers that filter npm package metadata.
 */
final class NpmFieldFactory
{
  static NpmFieldMatcher removeObjectFieldMatcher(final String fieldName, final String path) {
    // A null rewrite result makes NpmFieldMatcher.apply remove the field.
    return new NpmFieldMatcher(fieldName, path, value -> null);
  }

  static NpmFieldMatcher rewriteLatest(final List<String> quarantinedVersions, final List<String> allVersions) {
    // A latest that is not quarantined is kept; otherwise the last allowed version without '-' in
    // allVersions order replaces it. For example, quarantining 1.1.0 among 1.0.0, 1.1.0, 1.2.0 and
    // 1.3.0-rc gives 1.2.0. If no version qualifies, the tag is removed.
    return new NpmFieldMatcher("latest", "/dist-tags/latest", latest ->
        !quarantinedVersions.contains(latest.asText()) ? latest : allVersions.stream()
            .filter(version -> !quarantinedVersions.contains(version) && !version.contains("-"))
            .reduce((first, second) -> second)
            .map(TextNode::valueOf)
            .orElse(null));
  }
}
