package com.rendanex.android.equipmentlocator;

    /**
     * Top level Manifest for this application.
     *
     */
    public final class Manifest {

        /**
         * Permissions for this application.
         */
        public static final class permission {

             /** Allows an application to receive from the Maps server. */
            public static final String MAPS_RECEIVE = "com.rendanex.android.equipmentlocator.maps.permission.MAPS_RECEIVE";
        }
    }
