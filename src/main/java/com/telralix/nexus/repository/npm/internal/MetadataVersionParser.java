/*
 * Parses npm package metadata JSON into a map from each key under "versions" to that version's
 * "dist.shasum" text, keeping the document's order through a LinkedHashMap.
 */
package com.telralix.nexus.repository.npm.internal;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Reads each version of npm package metadata with its shasum, in the metadata's order.
 */
final class MetadataVersionParser
{
  private static final ObjectMapper MAPPER = new ObjectMapper();

  static Map<String, String> readVersionHashes(final InputStream in) throws IOException {
    Map<String, String> versionHashes = new LinkedHashMap<>();
    // try-with-resources closes the caller's stream even when parsing throws.
    try (in) {
      for (Map.Entry<String, JsonNode> version : MAPPER.readTree(in).path("versions").properties()) {
        // A version without dist.shasum maps to null, and metadata without "versions" gives an
        // empty map.
        versionHashes.put(version.getKey(), version.getValue().at("/dist/shasum").asText(null));
      }
    }
    return versionHashes;
  }
}
