package com.telrivan.csr;

/**
 * Holds the permission name used to receive GCM messages for this package.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission used to be able to receive GCM messages.
         */
        public static final String C2D_MESSAGE = "com.telrivan.csr.permission.C2D_MESSAGE";
    }
}
