package com.talnenia.connect.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chirm.connect.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream

/** Loads remote images into views and shrinks picked images before upload. */
class ImageHelper(private val context: Context) {

    fun loadImage(imageView: ImageView, url: String?) = load(imageView, url, R.drawable.core_shared_placeholder)

    fun loadBannerImage(imageView: ImageView, url: String?) = load(imageView, url, R.drawable.core_shared_placeholder)

    fun loadDoubtImage(imageView: ImageView, url: String?) = load(imageView, url, R.drawable.core_shared_placeholder)

    fun loadProfileImage(imageView: ImageView, url: String?) {
        Glide.with(imageView.context).load(url).circleCrop()
            .placeholder(R.drawable.core_shared_avatar).error(R.drawable.core_shared_avatar).into(imageView)
    }

    private fun load(imageView: ImageView, url: String?, placeholder: Int) {
        Glide.with(imageView.context).load(url).placeholder(placeholder).error(placeholder).into(imageView)
    }

    /**
     * Scales the image down to at most [MAX_SIDE] px on its longer side and writes it back as a
     * JPEG into the same file, off the main thread; emits the file on the main thread.
     */
    fun saveBitmapToFile(file: File): Observable<File> = Observable.fromCallable {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        var sample = 1
        while (bounds.outWidth > MAX_SIDE * sample || bounds.outHeight > MAX_SIDE * sample) sample *= 2
        val bitmap = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: throw IllegalArgumentException("Not an image: ${file.name}")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
        file
    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    private companion object {
        const val MAX_SIDE = 1280
        const val QUALITY = 80
    }
}
