/*
 * Explains why storage access is needed in a dialog. OK requests write and read external storage
 * under request code STORAGE_REQUEST. Cancel only shows a short toast. The outcome of a request
 * reaches the given activity's onRequestPermissionsResult, tagged with that code.
 */
package com.talnenia.connect.utils

import android.Manifest
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

/** Asks for the storage permission that picking and saving files needs. */
class AlertDialogHelper {

    /**
     * Shows the dialog whether or not the permissions are already granted; the caller decides when
     * to call this.
     */
    fun showDialog(activity: AppCompatActivity) {
        AlertDialog.Builder(activity)
            .setTitle("Permission Required")
            .setMessage("Storage permission is needed to pick and save files.")
            .setPositiveButton(android.R.string.ok) { _, _ ->
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                    STORAGE_REQUEST
                )
            }
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                Toast.makeText(activity, "Permission is required to continue", Toast.LENGTH_SHORT).show()
            }
            .show()
    }

    companion object {
        /**
         * The request code returned with the permission result, so the activity can tell this
         * request apart from others.
         */
        const val STORAGE_REQUEST = 1
    }
}
