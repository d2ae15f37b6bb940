package dk.velberel.bnet;

public final class BuildConfig {

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "dk.velberel.bnet.mexiconemboern";

    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "mexiconemboern";
    public static final int VERSION_CODE = 1874;
    public static final String VERSION_NAME = "3.3.1874-e16c9ea";
}
