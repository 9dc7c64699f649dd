/*
 * Holds a Destroyable value, exposing it directly and through a Reference, and destroys it on
 * request.
 */
package com.rentanex.drivedroid.common;

import com.rentanex.drivedroid.Destroyable;
import com.rentanex.drivedroid.Reference;

public interface Instance<T extends Destroyable> {
  Reference<T> getReference();

  T getInstance();

  void destroy();
}
