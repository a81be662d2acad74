// Stand-in for the host's Repository.
package org.sonatype.nexus.repository;

import java.util.HashMap;

public class Repository
{
  private final String name;

  private final Configuration configuration = new Configuration();

  private final HashMap<Class<?>, Facet> facets = new HashMap<>();

  public Repository(final String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public Configuration getConfiguration() {
    return configuration;
  }

  public <T> T facet(final Class<T> type) {
    // A facet type that was never attached gives null in this stub, unlike the host's Repository,
    // which throws MissingFacetException.
    return type.cast(facets.get(type));
  }

  public void attach(final Class<?> type, final Facet facet) {
    facets.put(type, facet);
    facet.attach(this);
  }

  public static class Configuration
      extends HashMap<String, Attributes>
  {
    public Attributes attributes(final String name) {
      return computeIfAbsent(name, key -> new Attributes());
    }
  }

  public static class Attributes
      extends HashMap<String, Object>
  {
    public <T> T get(final String key, final Class<T> type) {
      return type.cast(get(key));
    }
  }
}
