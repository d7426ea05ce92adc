package com.prilefen.mfsdk_stats;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File helpers for the stats uploader, on plain file paths.
 */
public class FileUtil
{
    private static final String JobTag = "MFStatsUploader";

    public static boolean ifFileExist(String filePath)
    {
        return new File(filePath).isFile();
    }

    /**
     * Returns the whole file as UTF-8 text, or null when it cannot be read.
     */
    public static String getFileContent(String filePath)
    {
        try
        {
            return new String(Files.readAllBytes(new File(filePath).toPath()), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            Log.d(JobTag, "Could not read " + filePath + ": " + e);
            return null;
        }
    }

    /**
     * Appends the text as UTF-8, creating the file when it is missing.
     */
    public static void fileAppend(String filePath, String text) throws IOException
    {
        try (FileOutputStream out = new FileOutputStream(filePath, true))
        {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Deletes the file; a missing file is left as it is.
     */
    public static boolean fileDelete(String filePath)
    {
        return new File(filePath).delete();
    }
}
