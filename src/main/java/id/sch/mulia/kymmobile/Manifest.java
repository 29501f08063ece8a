package id.sch.mulia.kymmobile;

/**
 * Holds the app-scoped C2D_MESSAGE permission name, prefixed with the package id.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission which is using for receiving message
         */
        public static final String C2D_MESSAGE = "id.sch.mulia.kymmobile.permission.C2D_MESSAGE";
    }
}
