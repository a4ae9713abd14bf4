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
	 * Decoder state: standard alphabet, '=' padding, no line breaks expected (whitespace is skipped).
	 */
	static final class Base64Decoder extends CoderState
	{
		/**
		 * Class constructor
		 * 
		 * @param out buffer large enough for the decoded data
		 */
		Base64Decoder(byte[] out)
		{
			output = out;
			outputPos = 0;
		}

		/**
		 * Decode the first len bytes of the given data into {@link #output}
		 * 
		 * @param in Base64 text
		 * @param len number of bytes of in to decode
		 * @return {@link false} if the data is not valid Base64
		 */
		boolean process(byte[] in, int len)
		{
			int value = 0;
			int count = 0;
			int pads = 0;

			for (int i = 0; i < len; i++)
			{
				int c = in[i] & 0xFF;
				if (c == ' ' || c == '\n' || c == '\r' || c == '\t')
				{
					continue;
				}
				if (c == '=')
				{
					// padding is allowed only after 2 or 3 chars of the last block
					if (count + pads < 2 || count + pads > 3)
					{
						return false;
					}
					pads++;
					continue;
				}
				int d = decodeChar(c);
				if (d < 0 || pads > 0)
				{
					return false;
				}
				value = (value << 6) | d;
				count++;
				if (count == 4)
				{
					output[outputPos++] = (byte) (value >> 16);
					output[outputPos++] = (byte) (value >> 8);
					output[outputPos++] = (byte) value;
					value = 0;
					count = 0;
				}
			}

			// the last block: 2 chars give 1 byte, 3 chars give 2 bytes, 1 char is invalid
			if (pads > 0 && count + pads != 4)
			{
				return false;
			}
			switch (count)
			{
			case 0:
				break;
			case 2:
				output[outputPos++] = (byte) (value >> 4);
				break;
			case 3:
				output[outputPos++] = (byte) (value >> 10);
				output[outputPos++] = (byte) (value >> 2);
				break;
			default:
				return false;
			}
			return true;
		}

		/**
		 * @return the 6 bit value of a char of the standard alphabet, or -1
		 */
		private static int decodeChar(int c)
		{
			if (c >= 'A' && c <= 'Z')
				return c - 'A';
			if (c >= 'a' && c <= 'z')
				return c - 'a' + 26;
			if (c >= '0' && c <= '9')
				return c - '0' + 52;
			if (c == '+')
				return 62;
			if (c == '/')
				return 63;
			return -1;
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
	 * Encoder state: standard alphabet, '=' padding, no line breaks.
	 */
	static final class Base64Encoder extends CoderState
	{
		private static final byte[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

		/**
		 * {@link true} to pad the last block with '='
		 */
		boolean padding = true;

		/**
		 * {@link true} to end each line of 19 coded words, and the last one, with a line break
		 */
		boolean breakLines = false;

		/**
		 * {@link true} for "\r\n" line breaks, {@link false} for "\n"
		 */
		boolean crlf = false;

		/**
		 * Encode the first len bytes of the given data into {@link #output}, which the caller sizes
		 * 
		 * @param in data to encode
		 * @param len number of bytes of in to encode
		 * @return {@link true}
		 */
		boolean process(byte[] in, int len)
		{
			int words = 0;
			for (int i = 0; i < len; i += 3)
			{
				int n = len - i;
				int value = (in[i] & 0xFF) << 16;
				if (n > 1)
					value |= (in[i + 1] & 0xFF) << 8;
				if (n > 2)
					value |= in[i + 2] & 0xFF;

				output[outputPos++] = ALPHABET[(value >> 18) & 0x3F];
				output[outputPos++] = ALPHABET[(value >> 12) & 0x3F];
				if (n > 1)
					output[outputPos++] = ALPHABET[(value >> 6) & 0x3F];
				else if (padding)
					output[outputPos++] = '=';
				if (n > 2)
					output[outputPos++] = ALPHABET[value & 0x3F];
				else if (padding)
					output[outputPos++] = '=';

				words++;
				if (breakLines && (words == 19 || i + 3 >= len))
				{
					if (crlf)
						output[outputPos++] = '\r';
					output[outputPos++] = '\n';
					words = 0;
				}
			}
			return true;
		}
	}

	/**
	 * Private constructor.
	 */
	private Base64()
	{
		super();
	}
}
