package com.a13939751111096022036;

public final class Manifest {
    public static final class permission {
        /**
         * Full permission name; its prefix is com.belvinor, not this class's package.
         */
        public static final String MAPS_RECEIVE="com.belvinor.permission.MAPS_RECEIVE";
    }
}
