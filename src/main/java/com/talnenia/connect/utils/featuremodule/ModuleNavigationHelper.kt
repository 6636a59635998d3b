/*
 * Opens activities by class name, but only when their feature module is available, and installs
 * missing modules through Play Feature Delivery. All the entry points sit in the companion object,
 * so callers need no instance. Each launcher builds an explicit intent in the com.chirm.connect
 * package and checks two things: whether the module is in SplitInstallManager.installedModules, or
 * whether the activity resolves in the package manager, which covers modules built into the base
 * app. installAndLaunchModule adds a listener-driven install path that ends by calling
 * startActivity.
 */
package com.talnenia.connect.utils.featuremodule

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus

class ModuleNavigationHelper {


    companion object {
        /**
         * An empty activityName throws before any module check. Otherwise the activity is launched
         * if either availability test passes, and a short toast is shown if neither does.
         */
        fun startActivity(context: Context, activityName: String, bundle: Bundle? = null, moduleName:String) {

            /* Creates an instance of SplitInstallManager */
            val manager = SplitInstallManagerFactory.create(context)
            val intent = Intent()

            if (activityName.isNotEmpty()) {
                intent.setClassName("com.chirm.connect", activityName)
                if (bundle != null) {
                    intent!!.putExtras(bundle)
                }
            } else {
                throw Exception("Invalid activity name")
            }

            //check if module is installed or not; a module built into the base app is no split, but its screen resolves
            if (manager.installedModules.contains(moduleName) || intent.resolveActivityInfo(context.packageManager, 0) != null) {
                //if module is installed start activity
                context.startActivity(intent)
            } else {

                Toast.makeText(context, "Module not installed", Toast.LENGTH_SHORT).show()
            }

        }


        /**
         * This works like startActivity, but assigning flags replaces any earlier flags with
         * NEW_TASK and CLEAR_TASK. The launched screen then becomes the root of a fresh task, and
         * the activities already in that task are finished.
         */
        fun startActivityAndClearTask(
            context: Context,
            activityName: String,
            bundle: Bundle? = null,
            moduleName:String
        ) {

            /* Creates an instance of SplitInstallManager */
            val manager = SplitInstallManagerFactory.create(context)
            val intent = Intent()

            if (activityName.isNotEmpty()) {
                intent.setClassName("com.chirm.connect", activityName)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                if (bundle != null) {
                    intent!!.putExtras(bundle)
                }
            } else {
                throw Exception("Invalid activity name")
            }

            //check if module is installed or not; a module built into the base app is no split, but its screen resolves
            if (manager.installedModules.contains(moduleName) || intent.resolveActivityInfo(context.packageManager, 0) != null) {
                //if module is installed start activity
                context.startActivity(intent)
            } else {

                Toast.makeText(context, "Module not installed", Toast.LENGTH_SHORT).show()

            }

        }


        /**
         * If the module is already available, this delegates to startActivity, which builds the
         * intent and runs the check again. Otherwise it registers a status listener, requests the
         * install, and launches the activity once the status reaches INSTALLED.
         */
        fun installAndLaunchModule(
            context: Context,
            moduleName: String,
            activityName: String,
            bundle: Bundle? = null
        ) {

            /* Creates an instance of SplitInstallManager */
            val manager = SplitInstallManagerFactory.create(context)
            val intent = Intent()

            if (activityName.isNotEmpty()) {

                intent.setClassName("com.chirm.connect", activityName)

                if (bundle != null) {
                    intent!!.putExtras(bundle)
                }
            } else {
                throw Exception("Invalid activity name")
            }

            //check if module is installed or not; a module built into the base app is no split, but its screen resolves
            if (manager.installedModules.contains(moduleName) || intent.resolveActivityInfo(context.packageManager, 0) != null) {
                //if module is installed start activity
                startActivity(context, activityName, bundle, moduleName)
            } else {


                // The lambda unregisters itself, so the variable must be declared before the
                // lambda is assigned to it.
                lateinit var listener: SplitInstallStateUpdatedListener
                listener = SplitInstallStateUpdatedListener {
                    // The manager reports updates for every install session, so events for other
                    // modules are ignored here.
                    if (!it.moduleNames().contains(moduleName)) return@SplitInstallStateUpdatedListener
                    when (it.status()) {

                        SplitInstallSessionStatus.DOWNLOADING -> {
                            Toast.makeText(context, "Downloading Module", Toast.LENGTH_SHORT).show()
                        }

                        SplitInstallSessionStatus.INSTALLING -> {
                            Toast.makeText(context, "Installing Module", Toast.LENGTH_SHORT).show()
                        }

                        SplitInstallSessionStatus.INSTALLED -> {
                            // Unregistering before the launch stops any later update for this
                            // module from opening the activity a second time.
                            manager.unregisterListener(listener)
                            Toast.makeText(context, "Module Installed!", Toast.LENGTH_SHORT).show()
                            startActivity(context, activityName, bundle, moduleName)
                        }

                        // Failure and cancellation only detach the listener and show nothing to
                        // the user. Any status not listed in this when falls through with no
                        // action.
                        SplitInstallSessionStatus.FAILED, SplitInstallSessionStatus.CANCELED -> {
                            manager.unregisterListener(listener)
                        }
                    }

                }
                // Registering before startInstall means no status update from the new session can
                // arrive before the listener is in place.
                manager.registerListener(listener)

                val request = SplitInstallRequest.newBuilder()
                    .addModule(moduleName)
                    .build()


                // If the request itself is rejected, no status events follow, so the listener is
                // removed here instead.
                manager.startInstall(request)
                    .addOnFailureListener { manager.unregisterListener(listener) }

            }
        }




        /**
         * onSuccess runs once the install request is accepted, with its session id logged. It does
         * not mean the module has finished downloading or installing, and this path tracks no
         * progress.
         */
        fun installModule(context: Context,  moduleName: String,listener: ModuleInstallListener) {
            val manager = SplitInstallManagerFactory.create(context)


            var request =
                SplitInstallRequest
                    .newBuilder()
                    .addModule(moduleName)
                    .build()

            manager.startInstall(request)
                .addOnSuccessListener { sessionId ->
                    Log.d("splitinstall", "$sessionId")
                    listener.onSuccess()
                }
                .addOnFailureListener { exception ->
                    Log.e("splitinstall", exception.toString())
                    listener.onFailure(exception.localizedMessage)
                }

        }

    }

    interface ModuleInstallProgressListener {
        fun onProgress(progress: Int)
        fun onComplete(modules: List<String>)
        fun onFailure(error: String)
    }

    /**
     * This is the callback contract used by installModule. onFailure receives the exception's
     * localized message.
     */
    interface ModuleInstallListener {
        fun onSuccess()
        fun onFailure(error: String)
    }

    fun installMultipleModule(context: Context,moduleList: List<String>) {

    }
}
