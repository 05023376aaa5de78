/*
 * Wraps a ScopedProvider so that its get result is computed once and then cached, using
 * double-checked locking on a volatile field. A sentinel object marks the not-yet-computed state,
 * so a null result is cached too. After the first computation the delegate reference is dropped.
 */
package inject;

public final class SingletonProvider implements m3.a_2 {

	public static final Object UNINITIALIZED = new Object();

	/**
	 * Is not set to {@code null} to support Scoped providers that return null. Instead we store a
	 * sentinel instance.
	 */
	public volatile Object value = UNINITIALIZED;
	public volatile m3.a_2 provider;

	public SingletonProvider(ScopedProvider delegate) {
		this.provider = delegate;
	}

	public static m3.a_2 of(ScopedProvider delegate) {
		return ((Object) delegate instanceof SingletonProvider) ? delegate : new SingletonProvider(delegate);
	}

	@Override
	public final Object get() {
		// `value` is a volatile field, accessed at most twice here.
		Object tmp = value;
		// Fast path: once value holds a result, callers return it without taking the lock.
		if (tmp == UNINITIALIZED) {

			synchronized (this) {

				// Read again under the lock, because another thread may have stored a result while
				// this one waited.
				tmp = value;
				if (tmp == UNINITIALIZED) {

					// provider can't be null, it's cleared as the last step in this
					// if block, see below.
					// noinspection ConstantConditions
					tmp = provider.get();

					// A scoped provider can be invoked recursively, ex. in case of
					// circular dependencies. In this scenario, it is possible that
					// our first call `provider.get()` modifies the value after
					// returning so that it no longer equals the finally returned
					// value. We must make sure that dependency injection still
					// returns a proper singletons, i.e. that the value does not change
					// depending on the point where it is requested

					Object curValue = value;
					if (curValue != UNINITIALIZED && curValue != tmp)
						throw new IllegalStateException(
								"Scoped provider was invoked recursively returning different results: "
										+ curValue + " & " + tmp + ". This is likely due to a"
										+ " circular dependency.");

					// value is written before provider is cleared, so any thread that later finds
					// the sentinel gone never touches the null provider.
					value = tmp;

					// Clear the reference to the provider, allow it to be garbage
					// collected.
					provider = null;
				}
			}

		}
		return tmp;
	}

}
