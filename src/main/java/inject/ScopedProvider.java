package inject;

/**
 * Marker interface which differentiates between scope-less and scoped providers.
 */
public interface ScopedProvider extends m3.a_2 {
}
