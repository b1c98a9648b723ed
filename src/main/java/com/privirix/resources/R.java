package com.privirix.resources;

public final class R {
    public static final class integer {

        /** Play Services version of the client library used in this app. */
		public static final int google_play_services_version=0x7f040000;
    }
}
