package com.prirero.android.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.prirero.android.PrireRoApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class contains helper methods for file manipulation
 */
public final class FileHelper
{
	/**
	 * The read buffer is 100 KiB (1024 * 100 bytes).
	 */
	private static int kiloByteLength = 1024;
	/** Default length of the buffer used to read an input stream. */
	public static int readBufferDefaultSize = kiloByteLength * 100;

	/** Utility class constructor. */
	private FileHelper()
	{
		// empty by design
	}

	/**
	 * Deletes a directory recursively.
	 * @param file to be deleted.
	 */
	public static void deleteFolder(File file)
	{
		if(file != null && file.exists())
		{
			if(file.isDirectory())
			{
				// listFiles returns null when the directory cannot be listed, which throws here.
				for(File subFile : file.listFiles())
				{
					deleteFolder(subFile);
				}
			}
			// Delete failures are ignored; a directory with undeletable children stays behind.
			file.delete();
		}
	}

	/**
	 * Create cache file from input stream.
	 * @param inputStream input stream with file content
	 * @param fileName name of the cache file to create
	 * @return created cache file
	 */
	public static File createCacheSubDirFile(InputStream inputStream, String cacheSubDirName, String fileName) throws IOException
	{ // TODO: get rid of dependency to application
		File cacheDir = ExternalStorageHelper.getCacheDir(getAppContext());
		File cacheSubDir = new File(cacheDir, cacheSubDirName);
		if(!cacheSubDir.exists())
		{
			if(!cacheSubDir.mkdirs())
			{
				throw new IOException("Unable to create dir: " + cacheSubDirName);
			}
		}
		return createFile(inputStream, fileName, cacheSubDir);
	}

	private static PrireRoApplication getAppContext() {
		return PrireRoApplication.getInstance();
	}

	/**
	 * Create cache file from input stream.
	 * @param inputStream input stream with file content
	 * @param fileName name of the cache file to create
	 * @return created cache file
	 */
	public static File createCacheDirFile(InputStream inputStream, String fileName, Context context) throws IOException
	{
		File cacheDir = ExternalStorageHelper.getCacheDir(context);
		return createFile(inputStream, fileName, cacheDir);
	}

	/**
	 * Overwrites any existing file of that name and closes the input stream when finished. A read
	 * returning 0 also ends the copy.
	 */
	public static File createFile(InputStream inputStream, String fileName, File dirToBeSavedAt)
			throws IOException
	{
		File localFile = new File(dirToBeSavedAt, fileName);
		if (localFile.exists())
		{
			localFile.delete();
		}
		// The streams are not closed if reading or writing throws.
		FileOutputStream fos = new FileOutputStream(localFile);
		int bytesread;
		byte[] buffer = new byte[readBufferDefaultSize];
		while((bytesread = inputStream.read(buffer)) > 0)
		{
			fos.write(buffer, 0, bytesread);
		}
		inputStream.close();
		fos.flush();
		fos.close();
		return localFile;
	}

	public static File getFileCached(String fileName, Context context) {
		File cacheDir = ExternalStorageHelper.getCacheDir(context);
		File localFile = new File(cacheDir, fileName);
		if(!localFile.exists()){
			// Null means no cached copy; callers must check.
			localFile = null;
		}

		return localFile;
	}

	public static Uri getUriFromFile(File file){
		PrireRoApplication appContext = getAppContext();
		// The authority must match the FileProvider declared in the manifest, or getUriForFile
		// throws.
		return FileProvider.getUriForFile(appContext, "com.prirero.tta.fileprovider", file);
	}

	public static int getReadPermissionFlags(){
		return Intent.FLAG_GRANT_READ_URI_PERMISSION;
	}
	/**
	 * Throws when the file is null, missing or unreadable.
	 */
	public static void validate(File file) throws FileNotFoundException {
		if(!isValid(file)){
			throw new FileNotFoundException("File not found or unable to read from file");
		}
	}

	public static boolean isValid(File file) {
		return file != null && file.exists() && file.canRead();
	}
}
