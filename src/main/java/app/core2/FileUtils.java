/*
 * Reads the first line of a text file and overwrites a file with a string, logging I/O errors
 * instead of throwing them.
 */
package app.core2;

import com.google.common.io.Closeables;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import kotlin.jvm.internal.Intrinsics;
import logging.Logger2;

public final class FileUtils
{
	public static final FileUtils instance = new FileUtils();

	private static final String TAG = "CommonFileUtils";

	private FileUtils()
	{
	}

	public static final String readFirstLine(File file)
	{
		Intrinsics.checkNotNullParameter(file, "file");

		if (!file.exists())
		{
			Logger2.i(TAG, "# readFile - !file.exists()");

			// Callers get null for a missing file, an open failure, a read failure or an empty
			// file, since readLine returns null at end of stream.
			return null;
		}

		String string = null;

		FileInputStream inputStream;

		try
		{
			inputStream = new FileInputStream(file);
		}
		catch (FileNotFoundException e)
		{
			Logger2.error(TAG, "# readFile - FileNotFound", e);

			return null;
		}

		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

		try
		{
			string = bufferedReader.readLine();
		}
		catch (IOException e)
		{
			Logger2.error(TAG, "# readFile - Read line fail", e);
		}

		// Closing the BufferedReader also closes the wrapped reader and file stream, and this runs
		// whether or not the read succeeded.
		Closeables.closeQuietly(bufferedReader);

		return string;
	}

	public static final void writeString(File file, String string)
	{
		FileWriter fileWriter = null;

		try
		{
			// The false flag means overwrite, so earlier contents are replaced. No parent
			// directory is created here, so a missing one ends in a logged IOException.
			fileWriter = new FileWriter(file, false);
			fileWriter.write(string);
		}
		catch (IOException e)
		{
			Logger2.error(TAG, "writeFile: writing JSON fail", e);
		}
		finally
		{
			if (fileWriter != null)
			{
				try
				{
					fileWriter.flush();
					fileWriter.close();
				}
				catch (IOException e)
				{
					Logger2.error(TAG, "writeFile: flushing JSON fail", e);
				}
			}
		}
	}
}
