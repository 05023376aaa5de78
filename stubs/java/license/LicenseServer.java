package license;

/**
 * Stand-in for the licence server the app reports to; its address and protocol are not part of the app.
 * It refuses every check, so no licence is ever granted through it.
 */
public final class LicenseServer {
    private LicenseServer() {
    }

    /** Always false: the licence is not confirmed. */
    public static boolean check(Object licenseTask) {
        return false;
    }
}
