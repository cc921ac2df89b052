/*
 * Holds a permission name as a string constant that other code can reference by field.
 */
package idv.xunqun.navier;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="idv.xunqun.navier.permission.C2D_MESSAGE";
    }
}
