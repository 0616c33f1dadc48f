package com.torviren.ad;

/**
 * Why an ad could not be served.
 */
public enum BFIOErrorCode {
	/** The app key or ad unit is missing. */
	ID_NOT_FOUND,
	/** The ad could not be fetched or read. */
	INTERNAL_ERROR,
	/** The ad server could not be reached. */
	SERVER_ERROR,
	/** The ad server has no ad to serve. */
	NO_FILL
}
