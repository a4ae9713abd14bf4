package com.dalbetro.utils;

import android.content.Intent;
import android.net.Uri;

import com.dalbetro.utils.core.TextBuilder;

/**
 * Simple crypto algorithm for arbitrary string shuffling.
 * 
 * 
 */
public class CryptoUtil
{
	/**
	 * Base64 encrypt and stable shuffle the given data using the given key.
	 * 
	 * @param input data to scramble
	 * @param key field to use to scramble the data
	 * @return the encrypted string
	 */
	public static TextBuilder scramble(TextBuilder input, TextBuilder key)
	{
		// Both sides are Base64 encoded first, so the shuffled bytes stay ASCII and survive new
		// String and the later file write.
		input = encodeBase64(input);
		key = encodeBase64(key);

		int length = input.length();
		int keyLength = key.length();

		byte[] output = input.toBytes();
		byte[] keyBytes = key.toBytes();

		// The swap positions depend only on the key and the length, never on the data, which is
		// what lets unscramble undo them.
		for (int i = 0; i < length; i++)
		{
			// The key byte, reused cyclically, is taken modulo the data length; a key byte of 81
			// with 8 data bytes swaps with position 1. An empty key makes i % keyLength throw
			// ArithmeticException.
			int swapIndex = keyBytes[i % keyLength];
			swapIndex = Math.abs(swapIndex);
			swapIndex = swapIndex % length;

			byte temp = output[i];
			output[i] = output[swapIndex];
			output[swapIndex] = temp;
		}

		return new TextBuilder(new String(output));
	}

	/**
	 * Open a web page or send an email using the {@link OOActivity} device browser
	 * 
	 * @param link string with a valid URL or email address
	 */
	public static void openLink(TextBuilder link)
	{
		String log = null;
		boolean sendEmail = false;

		log = "string = " + link + " length = " + link.length();

		// verify if we are sending an email or just opening an URL
		if (link != null)
		{
			if (link.startsWith("mailto:") == true)
			{
				sendEmail = true;
			}
		}

		// 7 is the length of the mailto: prefix, which is dropped before the address goes into
		// EXTRA_EMAIL.
		if (sendEmail)
		{
			// strip the leading "mailto:"
			link = new TextBuilder(link, 7, link.length() - 7);

			// prepare an email message
			Intent email = new Intent(Intent.ACTION_SEND);
			email.setType("text/plain");
			email.putExtra(Intent.EXTRA_EMAIL, new String[]
			{ link.toString() });

			log = "Sending Email to: " + link;

			// push the email
			OOActivity.getInstance().startActivity(email);
		}
		else
		{
			// open an URL
			final Intent open = new Intent(Intent.ACTION_VIEW);
			open.setData(Uri.parse(link.toString()));

			OOActivity.getInstance().startActivity(open);
		}
	}

	/**
	 * Base64 decode the given data
	 * 
	 * @param input string to process in Base64 form
	 * @return the decrypted string, or null if the input is not valid Base64
	 */
	private static TextBuilder decodeBase64(TextBuilder input)
	{
		// Returns null, not an exception, when the input is not valid Base64, e.g. when it was
		// unscrambled with a different key.
		TextBuilder result = null;
		try
		{
			byte[] content = Base64.decode(input.toString());
			result = new TextBuilder(content);
		}
		catch (IllegalArgumentException ex)
		{
		}

		return result;
	}

	/**
	 * Shuffle and Base64 decrypt the given data according to the key.
	 * <p>
	 * Shuffling is performed backwards using the {@link Math#abs} of each byte of the Base64 encoded key.
	 * </p>
	 * 
	 * @param input data to shuffle and decrypt
	 * @param key string to use for unshuffling
	 * @return the shuffled data
	 */
	public static TextBuilder unscramble(TextBuilder input, TextBuilder key)
	{
		// detect string length
		int length = input.length();

		// The input is still the scrambled Base64 text, so its length equals the one scramble used
		// and the same swap positions come out.
		byte[] output = input.toBytes();
		TextBuilder encodedKey = encodeBase64(key);
		int keyLength = encodedKey.length();
		byte[] keyBytes = encodedKey.toBytes();

		// unscramble the string in a backward order
		for (int i = length - 1; i >= 0; i--)
		{
			// Swaps are replayed in reverse order with the same positions; each swap undoes
			// itself, so this restores the encoded text.
			int swapIndex = keyBytes[i % keyLength];

			swapIndex = Math.abs(swapIndex);
			swapIndex = swapIndex % length;

			byte temp = output[i];
			output[i] = output[swapIndex];
			output[swapIndex] = temp;
		}

		return decodeBase64(new TextBuilder(output));
	}

	/**
	 * Encode in Base64 the given data
	 * 
	 * @param input string to process in string form
	 * @return the encrypted string in Base64
	 */
	private static TextBuilder encodeBase64(TextBuilder input)
	{
		byte[] content = Base64.encode(input.toString().getBytes());
		return new TextBuilder(content);
	}
}
