/*
 * Stand-in for the animation-markup library's DownloadStatus: the source-only marker that an Int
 * holds a widget download state (MamlDownloadStatus.state).
 */
package com.miui.maml.widget.edit

@Retention(AnnotationRetention.SOURCE)
annotation class DownloadStatus
