package two.funny;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission string built from this app's package name.
         */
        public static final String C2D_MESSAGE="two.funny.permission.C2D_MESSAGE";
    }
}
