// Stand-in for the host's Format.
package org.sonatype.nexus.repository;

public record Format(String name)
{
  @Override
  public String toString() {
    return name;
  }
}
