package com.dalbetro.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalbetro.utils.core.Item;
import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.Stopwatch;
import com.dalbetro.utils.core.TextBuilder;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Singleton facility to manage the game codes and localization.
 * <p>
 * Localized strings are loaded from the raw resource "localizable" and returned by {@link #getString(String)} and
 * {@link #getString(TextBuilder)}.
 * </p>
 * <p>
 * Files written with {@link #writeFile} and read with {@link #readFile} are scrambled with {@link CryptoUtil} using
 * the scramble key.
 * </p>
 * 
 */
public abstract class StringCatalog extends Item
{
	/**
	 * Set in the constructor; readText with decoding and writeFile reach scrambleKey through it,
	 * so both need a constructed catalog.
	 */
	protected static StringCatalog instance = null;

	public static StringCatalog getInstance()
	{
		return instance;
	}

	protected TextBuilder baseUrl;

	protected TextBuilder appId;

	protected TextBuilder appVersion;

	protected TextBuilder scrambleKey;

	private TextBuilder clientId;

	private TextBuilder clientData;

	private Node strings = null;

	private Stopwatch timer;

	protected TextBuilder adSpotId;

	/**
	 * Class constructor: registers the singleton and loads the localizable strings.
	 */
	public StringCatalog()
	{
		super();
		// Registered before loadResources runs, so overrides can already reach getInstance.
		instance = this;

		baseUrl = null;
		appId = null;
		appVersion = null;
		scrambleKey = null;

		clientData = null;
		clientId = null;

		timer = new Stopwatch();

		// Abstract methods called from this constructor run before the subclass field
		// initializers, so they must not rely on those fields. scrambleKey has to be set here or
		// in prepareTables before any file is written.
		loadResources();

		prepareTables();

		// try to open the localizable resource
		InputStream file = null;
		try
		{
			file = OOActivity.getInstance().openResource(ResourceKind.OO_RESOURCE_RAW.getType(), "localizable");
			// strings is created before parsing, so getString finds a Node once the resource
			// opened, even if reading fails.
			strings = new Node();
			try
			{
				// get the a flat representation of the localizable strings
				strings.parse(readText(file, false));
			}
			catch (FileNotFoundException ex)
			{
				// localization file not found, use the base un-localized strings
			}
			finally
			{
				file.close();
			}

			String log = "Localizable strings loaded: " + strings.toBuffer().toString();
		}
		catch (IOException ex)
		{
			// error loading localizing resources, strings are not translated
		}
	}

	/**
	 * Static method to get the resources id of the specified resource
	 * 
	 * @param kind kind of resource
	 * @param name name of the resource
	 * @return the resource identifier
	 */
	public static int getResourceId(ResourceKind kind, String name)
	{
		return OOActivity.getInstance().getResourceId(kind.getType(), name);
	}

	/**
	 * Static method to get the resources id of the specified drawable
	 * 
	 * @param name name of the drawable
	 * @return the resource identifier
	 */
	public static int getResourceId(String name)
	{
		return getResourceId(ResourceKind.OO_RESOURCE_DRAWABLE, name);
	}

	/**
	 * Wrapper for raw input file reading
	 * 
	 * @param stream stream to read from
	 * @param decode true to unscramble the content with the scramble key
	 * @return the content of the stream
	 */
	private static TextBuilder readText(InputStream stream, boolean decode) throws IOException
	{
		BufferedReader input = new BufferedReader(new InputStreamReader(stream));

		// create a buffer for reading the strings
		StringBuffer result = new StringBuffer();
		// Reading goes on until the end of the stream (-1), however few chars each read gives.
		char[] buffer = new char[512];

		// read the full message
		int read = 0;
		do
		{
			// try to read at max the whole buffer
			read = input.read(buffer, 0, buffer.length);
			if (read > 0)
			{
				result.append(buffer, 0, read);
			}
		}
		while (read != -1);

		TextBuilder data;
		if (decode)
		{
			// Private files are scrambled; the localizable resource is read with decode false and
			// needs no key.
			data = CryptoUtil.unscramble(new TextBuilder(result), instance.scrambleKey);
		}
		else
		{
			data = new TextBuilder(result);
		}

		String log = "...content of file:" + result;

		return data;
	}

	/**
	 * Wrapper for private output file writing
	 * 
	 * @param contents node whose content is scrambled and written
	 * @param name name of the file
	 */
	public static void writeFile(Node contents, TextBuilder name)
	{
		if (contents != null)
		{
			TextBuilder data = contents.toBuffer();

			if (data != null)
			{
				FileOutputStream stream = null;
				OutputStreamWriter output = null;
				try
				{
					// prepare the output stream and the writer using UTF-8 encoding
					stream = OOActivity.getInstance().openFileOutput(name.toString(), Context.MODE_PRIVATE);
					// The scrambled text is Base64 ASCII, so it reads back unchanged through the
					// default charset in readText.
					output = new OutputStreamWriter(stream, "UTF-8");

					// write the file
					output.write(CryptoUtil.scramble(data, instance.scrambleKey).toString());
				}
				catch (FileNotFoundException ex)
				{
					String log = "Write file not found: " + ex.getMessage();
				}
				catch (IOException ex)
				{
					String log = "Generic error while writing on file: " + ex.getMessage();
				}
				finally
				{
					// close the file
					if (output != null)
					{
						// The writer is closed before the stream so its buffered chars are
						// flushed; close errors are ignored.
						try
						{
							output.close();
						}
						catch (IOException ex)
						{
						}
					}
					if (stream != null)
					{
						try
						{
							stream.close();
						}
						catch (IOException ex)
						{
						}
					}
				}
			}
		}
	}

	/**
	 * Wrapper for loading drawable resources
	 * 
	 * @param name resource name
	 * @return the drawable
	 */
	public static Object loadDrawable(String name)
	{
		return OOActivity.getInstance().loadDrawable(name);
	}

	/**
	 * Wrapper for loading bitmap resources
	 * 
	 * @param name resource name
	 * @return the decoded bitmap
	 */
	public static Bitmap loadBitmap(String name)
	{
		return OOActivity.getInstance().loadBitmap(name);
	}

	/**
	 * Read and unscramble the given private file
	 * 
	 * @param name name of the file
	 * @return the decoded content
	 */
	public static TextBuilder readFile(TextBuilder name) throws IOException
	{
		TextBuilder result;
		FileInputStream reader = null;
		try
		{
			reader = openInputFile(name);
			// Unscrambling needs the same scrambleKey writeFile used; a different key yields null
			// rather than an exception.
			result = readText(reader, true/* decode */);
		}
		catch (IOException ex)
		{
			// FileNotFoundException is subclass of IOException
			String log = "Generic error while reading from file:" + ex.getMessage();

			// rethrow
			throw ex;
		}
		finally
		{
			// Closed even when reading fails; an exception from close replaces the one being
			// rethrown.
			if (reader != null)
			{
				reader.close();
			}
		}
		return result;
	}

	private static FileInputStream openInputFile(TextBuilder fullname) throws FileNotFoundException
	{
		FileInputStream result = null;
		try
		{
			result = OOActivity.getInstance().openFileInput(fullname.toString());
		}
		catch (FileNotFoundException ex)
		{
			String log = "Read file not found: " + ex.getMessage();

			throw ex;
		}
		return result;
	}

	/**
	 * Set the static instance to {@link null}
	 */
	public static void clearInstance()
	{
		instance = null;
	}

	/**
	 * Called by the constructor to create the resources of the game.
	 */
	protected abstract void loadResources();

	/**
	 * Localize the given key.
	 * 
	 * @param xkeyword the key to localize
	 * @return the localized string
	 */
	public final TextBuilder getString(TextBuilder xkeyword)
	{
		return strings.getChildValueOf(xkeyword);
	}

	/**
	 * Localize the given key, simplified version with a {@link String} key
	 */
	public final TextBuilder getString(String keyword)
	{
		return strings.getChildValue(keyword);
	}

	public final TextBuilder getAppId()
	{
		return appId;
	}

	/**
	 * Set the client id that the server session is started with.
	 */
	public void setClientId(TextBuilder xclientId)
	{
		clientId = xclientId;
	}

	public final TextBuilder getAppVersion()
	{
		return appVersion;
	}

	/**
	 * Set the client data, the text last entered, which the server gets back.
	 * 
	 * @param xclientData the client data
	 */
	public final void setClientData(TextBuilder xclientData)
	{
		clientData = xclientData;
	}

	public final TextBuilder getScrambleKey()
	{
		return scrambleKey;
	}

	public final TextBuilder getAdSpotId()
	{
		return adSpotId;
	}

	public abstract void initialize();

	/**
	 * Called when the game is paused.
	 */
	public abstract void save();

	public abstract void saveScores();

	/**
	 * Return the base URL of the game's server
	 * 
	 * @return the base URL
	 */
	public final TextBuilder getBaseUrl()
	{
		return baseUrl;
	}

	/**
	 * Get the client id that the server session is started with
	 */
	public TextBuilder getClientId()
	{
		return clientId;
	}

	/**
	 * Called by the constructor after {@link #loadResources()}.
	 */
	protected abstract void prepareTables();

	/**
	 * Get the client data, the text last entered, which the server gets back
	 * 
	 * @return the client data
	 */
	public final TextBuilder getClientData()
	{
		return clientData;
	}

	/**
	 * reset performance timer state
	 */
	public final void resetTimer()
	{
		// Reset before start, so elapsed time counts from this call.
		timer.reset();

		// restart the timer
		timer.start();
	}

	/**
	 * @return time elapsed since the last reset
	 */
	public final double getElapsedTime()
	{
		return timer.getElapsedSeconds();
	}
}
