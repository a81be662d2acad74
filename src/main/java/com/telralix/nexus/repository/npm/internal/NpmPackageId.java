package com.telralix.nexus.repository.npm.internal;

/**
 * An npm package id: "name" or "@scope/name".
 */
public record NpmPackageId(String id)
{
  @Override
  public String toString() {
    return id;
  }
}
