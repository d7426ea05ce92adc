/*
 * Downloads media from a URL into a target file, given a tag and a MediaStream. It also checks
 * whether a given file is cached or valid.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream.MediaStream;

import java.io.File;

import coroutines.ResumeCallback;

public interface MediaDownloader {
   Object downloadMedia(String url, File targetFile, String tag, MediaStream mediaStream, ResumeCallback type);

   boolean isCached(File imageFile);

   boolean isValid(File imageFile);
}
