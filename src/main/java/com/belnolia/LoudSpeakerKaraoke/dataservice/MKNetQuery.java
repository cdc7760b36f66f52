/*
 * Values of the network busy flags and status strings used by query classes that implement this
 * interface.
 */
package com.belnolia.LoudSpeakerKaraoke.dataservice;

public interface MKNetQuery {
	public final static int NET_QUERY_IDLE = 0;
	public final static int NET_QUERY_ING = 1;
	public final static int NET_QUERY_ERROR_ING = 1;
	public final static int NET_QUERY_WILL_QUERY = 2;
	public final static String NET_QUERY_WILL_QUERY_STRING = "will_query";
	public final static String NET_QUERY_ERROR_ING_STRING = "error_queryig";

}
