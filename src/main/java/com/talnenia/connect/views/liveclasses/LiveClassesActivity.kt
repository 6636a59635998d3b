/*
 * Shows the live classes screen by inflating its layout in onCreate; it also holds a permission
 * request code of 22 and a list of audio, camera and Bluetooth permissions.
 */
package com.talnenia.connect.views.liveclasses

import android.Manifest
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.chirm.connect.R

class LiveClassesActivity : AppCompatActivity() {

    private val PERMISSION_REQ_ID = 22

    private val REQUESTED_PERMISSIONS = arrayOf(
        Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,Manifest.permission.BLUETOOTH)

    private val LOG_TAG = "LiveClassesActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_classes2)
    }
}
