/*
 * Holds small UI and file helpers: file-extension and human-readable size strings, a write-storage
 * permission check and prompt, a toast helper and a paragraph wrapper for text. checkPermission
 * uses the context passed to the constructor. The dialog and toast helpers use the context given
 * to each call.
 */
package com.talnenia.connect.quiz.utils

import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.chirm.connect.R

open class Utils( private val context: Context ) {


    // Returns the characters after the last '.' of the path (the whole path if it has none).
    fun getFileExtension( context: Context, path: String ): String {
        val ext = path.length - 1
        var res = ""
        var i = ext
        // For example, "photo.jpg" collects 'g', 'p', 'j' scanning backwards, stops at '.', and
        // reversing gives "jpg".
        while ( i >= 0 ) {
            if ( path[ i ] != '.' ) res += path[ i ] else break
            i--
        }
        res = res.reversed()
        return res
    }

    fun checkPermission(): Boolean {
        // Checked against the constructor's context, not an activity passed to a method.
        val result = ContextCompat.checkSelfPermission( context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE )
        return result == PackageManager.PERMISSION_GRANTED
    }

    fun showDialog( context: AppCompatActivity ) {
        // Choosing yes requests the permission with request code 1, so the activity's
        // permission-result callback must check for 1.
        val builder = AlertDialog.Builder( context )
        builder.setTitle( "Permission Required" )
            .setPositiveButton( android.R.string.yes ) { _, _ -> ActivityCompat.requestPermissions( context, arrayOf( android.Manifest.permission.WRITE_EXTERNAL_STORAGE ), 1 ) }
            .setNegativeButton( android.R.string.no ) { _, _ -> Toast.makeText( context, "Permission is required to upload picture", Toast.LENGTH_SHORT ).show() }
        val alert = builder.show()
        // The builder sets no message, so the message view may be absent; the color is applied
        // only when both views are found.
        val messageText = alert.findViewById<View>( android.R.id.message ) as TextView?
        val title = alert.findViewById<View>( android.R.id.title ) as TextView?
        if ( messageText != null && title != null ) {
            messageText.setTextColor( ContextCompat.getColor( context, R.color.blue ) )
        }
    }

    fun getSize( size: Long ): String {
        var file = size.toString() + " bytes"
        // Division is integer, so each unit truncates: 1536 gives "1 KB", and 5,000,000 gives 4882
        // KB, then "4 MB". From 1024 GB upward, only the GB count is returned, with no unit.
        if ( size < 1024 ) {
            return file
        }
        val kb = size / 1024
        file = if ( kb < 1024 ) {
            kb.toString() + " KB"
        } else {
            val mb = kb / 1024
            if ( mb < 1024 ) {
                mb.toString() + " MB"
            } else {
                val gb = mb / 1024
                if ( gb < 1024 ) {
                    gb.toString() + " GB"
                } else {
                    gb.toString()
                }
            }
        }

        return file
    }

    fun showToast( context: Context, msg: String ) {
        Toast.makeText( context, msg, Toast.LENGTH_SHORT ).show()
    }

    fun createRichText( str: String ): String {
        // The text is inserted as-is between the paragraph tags.
        return "<p>$str</p>"
    }

}
