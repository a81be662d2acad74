package com.telralix.nexus.repository.npm.internal;

import java.util.function.UnaryOperator;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * A field of npm package metadata whose value is rewritten, or removed where that gives null.
 */
public record NpmFieldMatcher(String fieldName, String path, UnaryOperator<JsonNode> rewrite)
{
  public void apply(final JsonNode metadata) {
    if (metadata.at(path.substring(0, path.lastIndexOf('/'))) instanceof ObjectNode parent && parent.has(fieldName)) {
      JsonNode value = rewrite.apply(parent.get(fieldName));
      if (value == null) {
        parent.remove(fieldName);
      }
      else {
        parent.set(fieldName, value);
      }
    }
  }
}
