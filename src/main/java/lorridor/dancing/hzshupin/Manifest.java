/*
 * Holds the custom permission string used for JPush messages.
 */
package lorridor.dancing.hzshupin;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.taltedor.dancing.permission.JPUSH_MESSAGE";
    }
}
