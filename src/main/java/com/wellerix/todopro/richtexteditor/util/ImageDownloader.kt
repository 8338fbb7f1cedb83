/*
 * Downloads an image URL into a file and chooses the folder it goes to. downloadImageAsync writes
 * each received chunk straight into a buffered file stream and reports one success flag through
 * the callback, either early when a write fails or once the response arrives. selectDownloadFolder
 * takes a folder from the config only when its UI setting lets code choose it, and otherwise
 * returns the given fallback.
 */
package com.wellerix.todopro.richtexteditor.util

import net.dankito.richtexteditor.model.DownloadImageConfig
import net.dankito.richtexteditor.model.DownloadImageUiSetting
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import net.dankito.utils.web.client.OkHttpWebClient
import net.dankito.utils.web.client.RequestParameters
import net.dankito.utils.web.client.ResponseType
import org.slf4j.LoggerFactory

class ImageDownloader {

  companion object {
    private val log = LoggerFactory.getLogger(ImageDownloader::class.java)
  }


  fun downloadImageAsync(imageUrl: String, targetFile: File, callback: (Boolean) -> Unit) {
    val webClient = OkHttpWebClient()
    // The file is opened before the request starts, so a target that can't be opened throws here,
    // synchronously, and no request is sent.
    val outputStream = BufferedOutputStream(FileOutputStream(targetFile))
    var chunkWriteFailed = false

    webClient.getAsync(RequestParameters(imageUrl, responseType = ResponseType.Bytes, downloadProgressListener = { downloadProgress, downloadedChunk ->
      try {
        outputStream.write(downloadedChunk)
      } catch (e: Exception) {
        log.error("Could not write downloaded image chunk of $imageUrl to file $targetFile", e)
        // The flag makes a run of failed writes report false only once.
        if (!chunkWriteFailed) {
          chunkWriteFailed = true
          callback(false)
        }
      }
    }), { response ->
      try {
        outputStream.close()
      } catch (e: Exception) {
        log.error("Could not close output stream for file $targetFile", e)
      }

      // The HTTP outcome is reported here unless a chunk write already reported false; a failure to close is only logged.
      if (!chunkWriteFailed) {
        callback(response.isSuccessful)
      }
    })
  }

  fun selectDownloadFolder(config: DownloadImageConfig?, fallbackDownloadFolder: File): File {
    config?.let {
      when(config.uiSetting) {
        // Only this setting yields a config folder; a null folder here, any other setting or a
        // null config falls through to the fallback.
        DownloadImageUiSetting.AllowSelectDownloadFolderInCode ->
          config.downloadFolderIfUserIsNowAllowedToSelectFolder
        else -> null
      }?.let { downloadFolder ->
        return downloadFolder
      }
    }

    return fallbackDownloadFolder
  }

}
