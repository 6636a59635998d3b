/*
 * Holds one lecture's details, each defaulted so partial data still builds an item.
 */
package com.talnenia.connect.model.liveclasses

data class LecturesItem(
	val duration: Int? = null,
	val name: String? = null,
	val description: String? = null,
	val _id: String? = null,
	val videoUrl: String? = null,
	val thumbnailUrl: String? = null,
	val isDownloadable: Boolean? = false,
	var isDownloading: Boolean = false,
	var isDownloaded: Boolean = false,
	var downloadProgress: Int = 0
)
