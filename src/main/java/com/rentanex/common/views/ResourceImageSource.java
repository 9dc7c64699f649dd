/*
 * Wraps an int resource id as an ImageSource with value semantics: equals, hashCode and toString
 * depend only on the id, so two sources built from the same id are interchangeable as map keys.
 */
package com.rentanex.common.views;

public final class ResourceImageSource implements ImageSource {
  private final int resourceId;

  public ResourceImageSource(int resourceId) {
    this.resourceId = resourceId;
  }

  public final int getResourceId() {
    return resourceId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // instanceof also rejects null, and because the class is final, equality stays symmetric.
    if (!(o instanceof ResourceImageSource)) {
      return false;
    }
    ResourceImageSource source = (ResourceImageSource) o;
    return resourceId == source.resourceId;
  }

  @Override
  public int hashCode() {
    return resourceId;
  }

  @Override
  public String toString() {
    return "ResourceImageSource(resourceId=" + resourceId + ")";
  }
}
