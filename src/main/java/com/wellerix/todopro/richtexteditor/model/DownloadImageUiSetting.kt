package com.wellerix.todopro.richtexteditor.model

/**
 * Defines if and to which degree user is allowed to select the download folder for an image his typed or pasted into
 * the editor.
 *
 * @see DownloadImageConfig
 */
enum class DownloadImageUiSetting {

    /**
     * User is not allowed at all to select a folder where to download an image, the fallback download folder is used.
     */
    Disallow,

    /**
     * App itself specifies to which folder an image shall be downloaded.
     */
    AllowSelectDownloadFolderInCode,

    /**
     * User is allowed to select a folder where to download an image, but only from a restricted set of folders.
     */
    AllowRestrictPossibleDownloadFolders,

    /**
     * User is allowed to select any folder where to download an image.
     */
    AllowLetUserSelectDownloadFolder

}
