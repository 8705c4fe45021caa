/*
 * Stand-in for the licence server's client (the licence server is not part of this project). It
 * always refuses: no licence is ever granted here.
 */
package beldetia.license;

public class LicenseHandler {

    private static final LicenseHandler INSTANCE = new LicenseHandler();

    public static LicenseHandler getInstance() {
        return INSTANCE;
    }

    public boolean isLicensed(String product) {
        return false;
    }
}
