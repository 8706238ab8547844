/*
 * The download state, progress and error message for an id's maml version.
 */
package com.miui.maml.widget.edit

data class MamlDownloadStatus(
    val id: String,
    val mamlVersion: Int,
    @DownloadStatus
    val state: Int,
    val progressPercent: Int,
    val errorMsg: String?
)
