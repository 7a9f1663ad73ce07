/*
 * Caches the first value a delegate provider returns and hands that same object to every later
 * get() call. of() wraps a delegate only once, returning an existing ScopedProvider unchanged.
 * get() uses double-checked locking on volatile fields so concurrent callers don't both call the
 * delegate. reconcile guards against a re-entrant call having stored a different value first.
 */
package app.di;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/** A provider that caches the value supplied by a delegate provider. */
public final class ScopedProvider implements Provider {
  /**
   * Sentinel distinct from any delegate result, so even a null result is cached.
   */
  private static final Object UNINITIALIZED = new Object();

  private volatile Provider provider;
  private volatile Object instance = UNINITIALIZED;

  private ScopedProvider(Provider delegate) {
    this.provider = delegate;
  }

  public static Provider of(Provider delegate) {
    Preconditions.checkNotNull(delegate);
    return delegate instanceof ScopedProvider ? delegate : new ScopedProvider(delegate);
  }

  @Override
  public Object get() {
    Object i = instance;

    if(i == UNINITIALIZED) {
      synchronized(this) {
        i = instance;

        if(i == UNINITIALIZED) {
          i = provider.get();
          // A recursive call may already have stored an instance; both results must agree.
          instance = reconcile(instance, i);
          provider = null;
        }
      }
    }
    return i;
  }

  public static Object reconcile(Object previous, Object value) {
    if(previous != UNINITIALIZED && previous != value) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning "
              + "different results: "
              + previous
              + " & "
              + value
              + ". This is likely due to a "
              + "circular dependency.");
    }
    return value;
  }
}
