package com.dalbetro.utils;

/**
 * Utility class for Base64 conversions
 * 
 * @see CryptoUtil#scramble
 * @see CryptoUtil#unscramble
 */
final class Base64
{
	/*
	 * **********************************************************************
	 * Decoding Logic
	 * **********************************************************************
	 */

	/**
	 * Performs Base64 decoding on the given string. On error, an IllegalArgumentException is thrown.
	 * 
	 * @param s input data to decode in 4 byte blocks
	 * @return input data decoded
	 */
	public static byte[] decode(String s)
	{
		byte[] bytes = s.getBytes();
		int base64Length = bytes.length;

		// Upper bound on the decoded size: 4 chars give at most 3 bytes, so 8 chars give a buffer
		// of 6; padding leaves it shorter and the copy below trims it.
		int len = (base64Length * 3) / 4;
		byte[] outBuff = new byte[len];
		Base64Decoder state = new Base64Decoder(outBuff);
		if (!state.process(bytes, base64Length))
		{
			throw new IllegalArgumentException("bad base-64");
		}

		if (state.outputPos == state.output.length)
		{
			return state.output;
		}
		else
		{
			byte[] out = new byte[state.outputPos];
			System.arraycopy(state.output, 0, out, 0, state.outputPos);
			return out;
		}
	}

	/**
	 * Taken from the assertion status of CryptoUtil, so the length check in encode runs only when
	 * assertions are on for that class.
	 */
	private static boolean assertionsDisabled = !CryptoUtil.class.desiredAssertionStatus();

	/*
	 * **********************************************************************
	 * Encoding Logic
	 * **********************************************************************
	 */

	/**
	 * Encode the given data and return it
	 * 
	 * @param input input data to encode in 3 byte blocks
	 * @return input data encoded
	 */
	public static byte[] encode(byte[] input)
	{
		// 10 input bytes give 3 full blocks of 4 chars; the 1-byte tail adds 4 padded or 2
		// unpadded chars, 16 or 14 in all.
		int len = input.length;
		Base64Encoder state = new Base64Encoder();

		// Output length without tail padding.
		len = (len / 3) * 4;

		// Output length with tail padding.
		if (state.padding)
		{
			switch (input.length % 3)
			{
			case 0:
				break;
			default:
				len += 4;
				break;
			}
		}
		else
		{
			// Output length with no padding.
			switch (input.length % 3)
			{
			case 0:
				break;
			case 1:
				len += 2;
				break;
			case 2:
				len += 3;
				break;
			}
		}

		if (state.breakLines && input.length > 0)
		{
			// 19 words of 4 chars per line cover 57 input bytes; 100 bytes give 99 / 57 + 1 = 2
			// lines, each with one or two line-end bytes.
			int lines = (input.length - 1) / (3 * (19 /* number of coded words per line */)) + 1;
			len += (state.crlf ? 2 : 1) * lines;
		}

		state.output = new byte[len];
		state.process(input, input.length);

		if (!assertionsDisabled && state.outputPos != len)
		{
			throw new AssertionError();
		}

		return state.output;
	}

	/**
	 * Private constructor.
	 */
	private Base64()
	{
		super();
	}
}
