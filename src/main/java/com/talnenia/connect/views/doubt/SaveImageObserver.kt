package com.talnenia.connect.views.doubt

import android.net.Uri
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import io.reactivex.observers.DisposableObserver
import java.io.File

/** Receives the picked image once it is saved and downscaled, and opens the cropper on it; the crop result uploads it. */
class SaveImageObserver(private val fragment: NewAskDoubtFragment) : DisposableObserver<File>() {
    override fun onNext(file: File) {
        val activity = fragment.activity ?: return
        CropImage.activity(Uri.fromFile(file))
            .setGuidelines(CropImageView.Guidelines.ON)
            .start(activity)
    }

    override fun onError(e: Throwable) {
        (e as java.lang.Throwable).printStackTrace()
    }

    override fun onComplete() {
    }
}
