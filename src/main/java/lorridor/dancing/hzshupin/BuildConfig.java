package lorridor.dancing.hzshupin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.taltedor.dancing";
    public static final String BASE_URL = "http://api.example";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "xiaomi";
    public static final boolean LOG_DEBUG = false;
    public static final int VERSION_CODE = 45;
    public static final String VERSION_NAME = "2.0.7";
}
