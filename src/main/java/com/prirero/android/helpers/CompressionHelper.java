/*
 * Compresses a video file with SiliCompressor into a destination directory and returns the output
 * path. Each overload first checks its three references. If the library throws URISyntaxException,
 * it logs the exception and returns an empty string, so an empty path marks that failure.
 */
package com.prirero.android.helpers;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.iceteck.silicompressorr.SiliCompressor;

import java.net.URISyntaxException;

import timber.log.Timber;

public class CompressionHelper
{

    /**
     * Bitrate passed only by the sized overload; the other overload leaves bitrate to the library.
     */
    private static int DEFAULT_VIDEO_COMPRESSION_BITRATE = 1600000;

    public static String compressVideo(@NonNull Context context,
                                       @NonNull String videoFilePath,
                                       @NonNull String destinationDir)
    {
        // Guava's checkNotNull throws NullPointerException with the given message for a null
        // argument.
        Preconditions.checkNotNull(context, "Context is NULL!");
        Preconditions.checkNotNull(videoFilePath, "VideoFilePath is NULL!");
        Preconditions.checkNotNull(destinationDir, "DestinationDir is NULL!");

        String compressedPath = "";
        try
        {
            compressedPath = SiliCompressor.with(context).compressVideo(videoFilePath, destinationDir);
        }
        catch (URISyntaxException e)
        {
            Timber.w(e);
        }

        return compressedPath;
    }

    /**
      @param  outWidth  Width of compressed video (halved before compression)
    */
    public static String compressVideo(@NonNull Context context,
                                       @NonNull String videoFilePath,
                                       @NonNull String destinationDir,
                                       int outWidth,
                                       int outHeight)
    {
        Preconditions.checkNotNull(context, "Context is NULL!");
        Preconditions.checkNotNull(videoFilePath, "VideoFilePath is NULL!");
        Preconditions.checkNotNull(destinationDir, "DestinationDir is NULL!");

        String compressedPath = "";
        try
        {
            // Dimensions are halved with integer division, so 1920 by 1081 becomes 960 by 540.
            compressedPath = SiliCompressor.with(context).compressVideo(videoFilePath, destinationDir,
                    outWidth/2, outHeight/2, DEFAULT_VIDEO_COMPRESSION_BITRATE);
        }
        catch (URISyntaxException e)
        {
            Timber.w(e);
        }

        return compressedPath;
    }
}
