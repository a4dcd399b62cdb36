package com.weldetec.deals;

public final class Manifest {
    public static final class permission {
        /**
         * Custom permission for receiving cloud-to-device messages.
         */
        public static final java.lang.String C2D_MESSAGE=                           "com.weldetec.deals.permission.C2D_MESSAGE";

    }
}
