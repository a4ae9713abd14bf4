package com.dalbetro.utils;

/**
 * Useful object for decoding/encoding streams.
 * 
 * @see Base64
 */
abstract class CoderState
{
	/**
	 * output buffer where the processed data is written
	 */
	public byte[] output;

	/**
	 * current output position whenever transfering bytes
	 */
	public int outputPos;
}
