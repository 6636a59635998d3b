/*
 * Receives Firebase Cloud Messaging pushes and turns them into system notifications. Tapping one,
 * or one of its buttons, opens an app screen, a web page or a share sheet, or sends a broadcast.
 * onMessageReceived is the single entry point. It filters each message by stored preferences
 * (notifications switched on, an active chat, a matching organisation and package) and then hands
 * it to exactly one builder, chosen by field7, category and the image key. Most builders draw one
 * random id from generateId and use it both as the notification id and as the base of every
 * PendingIntent request code in that notification. Each builder creates its channel on Android O
 * and later before posting through NotificationManager. When a builder has an imageBanner, it
 * downloads the image on an RxJava io thread and posts only after the download succeeds or fails.
 */
package com.talnenia.connect.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import com.chirm.connect.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.pixplicity.easyprefs.library.Prefs
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.squareup.picasso.Picasso
import com.talnenia.connect.admin.views.chat.AdminChatActivity
import com.talnenia.connect.admin.views.fees.activity.InstallmentActivity
import com.talnenia.connect.admin.views.main.activity.AdminHomePageActivity
import com.talnenia.connect.model.marketplace.Summary
import com.talnenia.connect.ui.login.LoginViewModel
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.LogoUtils
import com.talnenia.connect.views.RoutingActivity
import com.talnenia.connect.views.chat.ChatActivity
import com.talnenia.connect.views.doubt.DoubtsReplyActivity
import com.talnenia.connect.views.events.EventDetailsActivity
import com.talnenia.connect.views.fee.activity.PaymentDeeplinkActivity
import com.talnenia.connect.views.follow.MyPendingRequestActivity
import com.talnenia.connect.views.homepage.HomepageActivity
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.net.URL
import java.util.HashMap
import java.util.Random
import org.json.JSONArray
import org.json.JSONObject
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

/**
 * Runs as the FCM messaging service. As a KoinComponent it can use Koin's inject delegate, which
 * resolves each dependency the first time it is read.
 */
class MyFirebaseMessagingService : FirebaseMessagingService(), KoinComponent {
    /**
     * Replaced by a new NotificationHelper for every message that has a notification payload and
     * is not a matching marketing message. It is private, and only that branch of
     * onMessageReceived reads it.
     */
    private var notificationHelper: NotificationHelper? = null
    /**
     * Incremented once for each notification a builder here is about to post, and printed under
     * the FCMID tag by both show overloads. Notification ids come from generateId, not from this
     * counter.
     */
    var id = 0

    /**
     * Read only in onNewToken, so Koin resolves it the first time a token arrives while the user
     * is logged in.
     */
    private val loginViewModel: LoginViewModel by inject()
    private val logoUtils: LogoUtils by inject()

    /**
     * Takes one of two top-level paths. A message with a notification payload goes to the
     * marketing builder or to NotificationHelper without any preference checks. A data-only
     * message must pass the shownotification switch and then branches on whether data carries an
     * image. Example: a data-only message with field7 "dynamic_notification", category "weblink",
     * a matching field8 and field9, no image and ISCHATING false ends in showWeblinkNotification.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.e("MyNotificationTAG", remoteMessage.data.toString())
        // A notification payload takes precedence over any data keys. Such a message never reaches
        // show, sendNotification or the category builders, whatever field7 says.
        if(remoteMessage.notification != null) {
            when {
                // The marketing route needs all three conditions: field7 equals
                // marketing_notification, field8 equals the stored my_organization, and field9
                // equals this app's package name. If any of them fails, the message still shows
                // through the helper instead of being dropped.
                remoteMessage.data["field7"] == "marketing_notification" && Prefs.getString(
                    "my_organization",
                    ""
                ) == remoteMessage.data["field8"]
                        && applicationContext.packageName == remoteMessage.data["field9"] -> {
                    // Title and text are read from the data map rather than from the notification
                    // payload, so a marketing push must carry both data keys as well.
                    showMarketingNotification(
                        remoteMessage.data["title"]!!,
                        remoteMessage.data["text"]!!,
                        remoteMessage.data
                    )
                }
                else -> {
                    // Shows the payload's own title, or an empty string when it has none, together
                    // with the payload body.
                    notificationHelper = NotificationHelper(this)
                    notificationHelper!!.showNotification(
                        remoteMessage.notification!!.title ?: "",
                        remoteMessage.notification!!.body!!
                    )
                }
            }
        }
        else {
            val message = remoteMessage.data["message"]
            // The image key alone decides the route: without it the message takes the text path,
            // and with it the message goes through sendNotification.
            val img = remoteMessage.data["image"]

            // A null, empty or whitespace-only image value all count as having no image.
            if (img.isNullOrBlank()) {
                // The preference defaults to true, so notifications stay on until shownotification
                // is stored as false. When it is false, every data-only message is dropped
                // silently on both paths.
                if (Prefs.getBoolean("shownotification", true)) {
                    // While ISCHATING is set, only plain show() is used and field7 is never
                    // examined. Marketing and dynamic messages therefore also go to show(), which
                    // reads data["message"].
                    if (Prefs.getBoolean(Constants.ISCHATING, false)) {
                        // A message whose userId equals the stored senderuserid is suppressed. Any
                        // other sender still needs the organisation and package match. Example:
                        // senderuserid "u1" with userId "u2" and a matching field8 and field9 is
                        // shown; userId "u1" shows nothing.
                        if (Prefs.getString("senderuserid", "") != remoteMessage.data["userId"]
                            && Prefs.getString(
                                "my_organization",
                                ""
                            ) == remoteMessage.data["field8"]
                            && applicationContext.packageName == remoteMessage.data["field9"]
                        ) {
                            // Reads data["message"], whereas the marketing and dynamic builders
                            // read data["text"], so each kind of push must carry the key its
                            // builder expects.
                            show(
                                remoteMessage.data["title"]!!,
                                remoteMessage.data["message"]!!,
                                remoteMessage.data
                            )
                        }
                    } else {
                        // Branch order matters. Marketing and dynamic are tested first, so the
                        // last branch takes every organisation- and package-matched message whose
                        // field7 is anything else, blank included.
                        when {
                            remoteMessage.data["field7"] == "marketing_notification" && Prefs.getString(
                                "my_organization",
                                ""
                            ) == remoteMessage.data["field8"]
                                    && applicationContext.packageName == remoteMessage.data["field9"] -> {
                                // Outside a chat, the marketing route is the same as for
                                // notification-payload messages, but here it is reached only after
                                // the shownotification gate.
                                showMarketingNotification(
                                    remoteMessage.data["title"]!!,
                                    remoteMessage.data["text"]!!,
                                    remoteMessage.data
                                )
                            }
                            // Dynamic messages need the same organisation and package match as
                            // marketing ones. If either fails, the last branch fails as well, so
                            // nothing is shown.
                            remoteMessage.data["field7"] == "dynamic_notification" && Prefs.getString(
                                "my_organization",
                                ""
                            ) == remoteMessage.data["field8"]
                                    && applicationContext.packageName == remoteMessage.data["field9"] -> {
                                // A missing category counts as deeplink. A category outside these
                                // four produces no notification at all, because this inner when
                                // has no else branch.
                                when (remoteMessage.data["category"] ?: "deeplink") {
                                    "endpoint" -> showEndpointNotification(
                                        title = remoteMessage.data["title"]!!,
                                        messageBody = remoteMessage.data["text"]!!,
                                        data = remoteMessage.data
                                    )
                                    "weblink" -> showWeblinkNotification(
                                        title = remoteMessage.data["title"]!!,
                                        messageBody = remoteMessage.data["text"]!!,
                                        data = remoteMessage.data
                                    )
                                    "enum" -> showEnumNotification(
                                        title = remoteMessage.data["title"]!!,
                                        messageBody = remoteMessage.data["text"]!!,
                                        data = remoteMessage.data
                                    )
                                    "deeplink" -> showDeeplinkNotification(
                                        title = remoteMessage.data["title"]!!,
                                        messageBody = remoteMessage.data["text"]!!,
                                        data = remoteMessage.data
                                    )
                                }
                            }
                            // Generic fallback: field7 values such as chat, follow, admin_fee,
                            // student_fee, doubt or event, or none at all, are routed inside
                            // show().
                            Prefs.getString(
                                "my_organization",
                                ""
                            ) == remoteMessage.data["field8"]
                                    && applicationContext.packageName == remoteMessage.data["field9"] -> {
                                show(
                                    remoteMessage.data["title"]!!,
                                    remoteMessage.data["message"]!!,
                                    remoteMessage.data
                                )
                            }
                        }
                    }
                }
            } else {
                // Applies the same preference gate as the text path. With an image present, field7
                // is never examined, and every matching message goes through sendNotification.
                if (Prefs.getBoolean("shownotification", true)) {
                    if (Prefs.getBoolean(Constants.ISCHATING, false)) {
                        // As on the text path, the stored senderuserid is compared with
                        // data["userId"].
                        if (Prefs.getString("senderuserid", "") != remoteMessage.data["userId"]
                            && Prefs.getString(
                                "my_organization",
                                ""
                            ) == remoteMessage.data["field8"]
                            && applicationContext.packageName == remoteMessage.data["field9"]
                        ) {
                            // The notification appears only after Picasso has fetched the image,
                            // so nothing shows until the download completes.
                            sendNotification(
                                remoteMessage.data["title"]!!, remoteMessage.data["message"]!!
                                , remoteMessage.data["image"]!!
                            )
                        }
                    } else {
                        // Outside a chat only the organisation and package match are required; the
                        // sender is not compared.
                        if (Prefs.getString(
                                "my_organization",
                                ""
                            ) == remoteMessage.data["field8"]
                            && applicationContext.packageName == remoteMessage.data["field9"]
                        ) {
                            sendNotification(
                                remoteMessage.data["title"]!!, remoteMessage.data["message"]!!
                                , remoteMessage.data["image"]!!
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Called by FCM whenever the registration token changes.
     */
    override fun onNewToken(token: String) {
        // Stored whatever the login state, so the latest token is always kept in Prefs under
        // firebase_token.
        Prefs.putString("firebase_token", token)
        Log.i("fcm token2", "token created")

        // Sent to the server only while the loggedIn preference is true. A token that arrives
        // while logged out is only stored here.
        if (Prefs.getBoolean("loggedIn", false)) {
            loginViewModel.sendTokenOnServer(token)
        }
    }

    /** Picasso holds a Target only weakly, so the service keeps each picture's target (else a GC drops the message). */
    private val pictureTargets = ArrayList<com.squareup.picasso.Target>()

    /**
     * Picture variant for data messages. Picasso's into(Target) must be called on the main thread,
     * so the whole load is posted through a Handler on the main looper.
     */
    private fun sendNotification(title: String, messageBody: String, img: String) {
        var bmp: Bitmap? = null
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post {
            // resize without centerCrop or centerInside scales the image to exactly 250 by 250, so
            // a non-square image is stretched to fit.
            Picasso.get()
                    .load(img)
                .resize(250, 250)
                .into(
                    object : com.squareup.picasso.Target {
                        // A successful load is the only way this path posts anything. The title,
                        // body and bitmap go to show(title, body, bitmap), which runs on the main
                        // thread here.
                        override fun onBitmapLoaded(
                            bitmap: Bitmap,
                            from: Picasso.LoadedFrom
                        ) {
                            bmp = bitmap
                            show(title, messageBody, bitmap)
                        }

                        override fun onPrepareLoad(drawable: Drawable?) {}
                        // A failed load posts nothing, so the message is not shown at all.
                        override fun onBitmapFailed(
                            e: Exception?,
                            errorDrawable: Drawable?
                        ) {
                            bmp = null
                        }
                    }.also { pictureTargets.add(it) })
        }
    }

    /**
     * Picture variant of show. It opens HomepageActivity whatever the data was, and it uses one
     * generateId value as the request code and a second one as the notification id.
     */
    fun show(title: String, messageBody: String, bmp: Bitmap) {
        Log.d("FCMID", "id : $id")

        val intent_push = Intent(this, HomepageActivity::class.java)
        // Assigning flags replaces any earlier flags instead of adding to them, so CLEAR_TOP is
        // the only flag set.
        intent_push.flags = FLAG_ACTIVITY_CLEAR_TOP
        // Each call draws a fresh request code, so every notification keeps its own
        // PendingIntent.
        val pendingIntentChat = PendingIntent.getActivity(
            this, generateId(), intent_push
            , PendingIntent.FLAG_ONE_SHOT
        )

        // The default notification ringtone. On Android O and later the channel's sound settings
        // apply instead of this setSound value.
        val soundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // Channel id "1" is shared by every builder in this class except showDeeplinkNotification,
        // which uses "99".
        val notificationBuilder = NotificationCompat.Builder(this, "1")
            .setSmallIcon(R.drawable.ic_notifications)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(messageBody)
            )
            .setContentTitle(title)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(soundUri)

        // A builder keeps a single style, so this BigPictureStyle replaces the BigTextStyle set
        // above. The expanded view shows the picture, and the body remains only as the content
        // text.
        notificationBuilder
            .setContentIntent(pendingIntentChat)
            .setStyle(
                NotificationCompat.BigPictureStyle().bigPicture(bmp)
            )

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creates the channel on O and later, or updates it if it already exists. For an
            // existing channel the name may change, but its importance changes only if the new
            // value is lower and the user has not edited the channel, so calls with
            // IMPORTANCE_HIGH and IMPORTANCE_DEFAULT for id "1" interact.
            val channel = NotificationChannel("1", "Spike Bot", NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }
        id = id + 1
        // Posted under a fresh random id, so it replaces an earlier notification only when
        // generateId repeats a value in the range 1 to 9999.
        notificationManager.notify(generateId(), notificationBuilder.build())
    }
    /**
     * Text variant for generic data messages. field7 chooses the screen that a tap opens, and the
     * field1 to field6 keys carry that screen's arguments.
     */
    fun show(title: String, messageBody: String, data: Map<String, String>) {
        Log.d("FCMID","id : $id")
        // Drawn once and used both as the notification id and as the request code of whichever
        // PendingIntent a branch builds, so the two stay paired.
        val notificationId = generateId()

        val intent: Intent = Intent()
        // Shared by the branches below that build a back stack. Only one branch runs per call, so
        // the builder holds a single stack when getPendingIntent is called.
        val builder: TaskStackBuilder = TaskStackBuilder.create(this)
        // Fallback content intent for when no branch assigns one: an empty Intent with request
        // code 0 and FLAG_ONE_SHOT. It stays in place for any field7 value not listed below, and
        // for chat messages when user_role is not 1, 2 or 3.
        var pendingIntentChat = PendingIntent.getActivity(
            this, 0, intent
            , PendingIntent.FLAG_ONE_SHOT
        )

        when {
            // A blank or missing field7 opens HomepageActivity. Unlike the other branches it uses
            // no TaskStackBuilder, so no parent stack is added.
            data["field7"].isNullOrBlank() -> {
                val intent = Intent(this, HomepageActivity::class.java)
                intent.flags = FLAG_ACTIVITY_CLEAR_TOP
                pendingIntentChat = PendingIntent.getActivity(
                    this, notificationId, intent
                    , PendingIntent.FLAG_ONE_SHOT
                )
            }
            data["field7"] == "follow" -> {
                val intent = Intent(
                    this,
                    MyPendingRequestActivity::class.java
                )
                // The builder adds the parent chain declared in the manifest, then this intent. It
                // keeps the same Intent object, so flags and extras added after addNextIntent
                // still reach the PendingIntent.
                builder.addParentStack(MyPendingRequestActivity::class.java)
                builder.addNextIntent(intent)
                // getPendingIntent also gives the first intent of the stack flags to start a new
                // task and clear the old one, so the back stack is rebuilt each time this
                // notification is tapped.
                intent.addFlags(FLAG_ACTIVITY_CLEAR_TOP)
                // Each notification's id is its request code, so two notifications for the same
                // target keep their own extras (an older chat notification opens its own chatid).
                pendingIntentChat = builder.getPendingIntent(
                    notificationId,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
            data["field7"] == "chat" -> {
                // user_role defaults to 1 when it was never stored, so a user with no stored role
                // gets the student chat screen.
                val userRole = Prefs.getInt("user_role", 1)
                if (userRole == 1) {
                    val intent = Intent(
                        this,
                        ChatActivity::class.java
                    )
                    builder.addParentStack(ChatActivity::class.java)
                    builder.addNextIntent(intent)
                    // field2 to field5 become chatid, avatar, toName and toId. The layout is the
                    // same for both role branches, so the push format does not depend on the
                    // receiver's role.
                    intent.putExtra("chatid", data["field2"])
                    intent.putExtra("avatar", data["field3"])
                    intent.putExtra("toName", data["field4"])
                    intent.putExtra("toId", data["field5"])
                    // Written when the notification is built, not when it is tapped. A later chat
                    // notification therefore overwrites the value even if this one is opened
                    // afterwards.
                    Prefs.putString(
                        "senderfirebaseid",
                        data["field6"]
                    )
                    intent.addFlags(FLAG_ACTIVITY_CLEAR_TOP)
                    pendingIntentChat = builder.getPendingIntent(
                        notificationId, PendingIntent.FLAG_UPDATE_CURRENT
                    )
                } else if (userRole == 2 || userRole == 3) {
                    val intent = Intent(
                        this,
                        AdminChatActivity::class.java
                    )
                    builder.addParentStack(AdminChatActivity::class.java)
                    builder.addNextIntent(intent)
                    intent.putExtra("chatid", data["field2"])
                    intent.putExtra("avatar", data["field3"])
                    intent.putExtra("toName", data["field4"])
                    intent.putExtra("toId", data["field5"])
                    Prefs.putString(
                        "senderfirebaseid",
                        data["field6"]
                    )
                    intent.addFlags(FLAG_ACTIVITY_CLEAR_TOP)
                    pendingIntentChat = builder.getPendingIntent(
                        notificationId, PendingIntent.FLAG_UPDATE_CURRENT
                    )
                }
            }
            // Fee notification for administrators: field2 is sent as student_id and field3 as
            // batchID.
            data["field7"] == "admin_fee" -> {
                val intent = Intent(
                    this,
                    InstallmentActivity::class.java
                )
                // The parent chain is the one declared for AdminHomePageActivity, not for
                // InstallmentActivity, so Back from the installment screen leads into that chain.
                builder.addParentStack(AdminHomePageActivity::class.java)
                builder.addNextIntent(intent)
                intent.putExtra("student_id", data["field2"])
                intent.putExtra("batchID", data["field3"])
                intent.addFlags(FLAG_ACTIVITY_CLEAR_TOP)
                pendingIntentChat = builder.getPendingIntent(
                    notificationId, PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
            // Student fee payment: only field2 is used, passed as studentFeeId, and the parent
            // chain is the one declared for HomepageActivity.
            data["field7"] == "student_fee" -> {
                val intent = Intent(this, PaymentDeeplinkActivity::class.java)
                builder.addParentStack(HomepageActivity::class.java)
                builder.addNextIntent(intent)
                intent.putExtra("studentFeeId", data["field2"])
                intent.addFlags(FLAG_ACTIVITY_CLEAR_TOP)
                pendingIntentChat = builder.getPendingIntent(
                    notificationId, PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
            data["field7"] == "doubt" -> {
                val intent = Intent(this, DoubtsReplyActivity::class.java)
                builder.addParentStack(DoubtsReplyActivity::class.java)
                builder.addNextIntent(intent)
                // Only field1 is used. It travels inside a Bundle as VENUE_NAME, which ends up as
                // an ordinary extra once putExtras copies it.
                val bundle = Bundle()
                bundle.putString(
                    "VENUE_NAME",
                    data["field1"]
                )
                intent.putExtras(bundle)
                intent.addFlags(FLAG_ACTIVITY_CLEAR_TOP)
                pendingIntentChat = builder.getPendingIntent(
                    notificationId, PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
            // Event details: field2 to field4 give title, desc and joininglink, and type is always
            // the literal "Event".
            data["field7"] == "event" -> {
                val intent = Intent(this, EventDetailsActivity::class.java)
                builder.addParentStack(EventDetailsActivity::class.java)
                builder.addNextIntent(intent)
                intent.putExtra("title", data["field2"])
                intent.putExtra("desc", data["field3"])
                // Fixed value, so EventDetailsActivity opened from a notification always receives
                // the "Event" type.
                intent.putExtra("type", "Event")
                intent.putExtra("joininglink", data["field4"])
                intent.addFlags(FLAG_ACTIVITY_CLEAR_TOP)
                pendingIntentChat = builder.getPendingIntent(
                    notificationId, PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
        }

        val soundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // Unlike the picture overload, this one keeps BigTextStyle, so a long body expands in
        // full.
        val notificationBuilder = NotificationCompat.Builder(this, "1")
            .setSmallIcon(R.drawable.ic_notifications)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(messageBody)
            )
            .setContentTitle(title)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(soundUri)
            .setContentIntent(pendingIntentChat)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Uses the same channel "1", name and IMPORTANCE_DEFAULT as the picture overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel =
                NotificationChannel("1", "Spike Bot", NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }
        id = id + 1
        // Posted under the same id that served as the request code, so every notification from
        // this overload has its own PendingIntent.
        notificationManager.notify(
            notificationId,
            notificationBuilder.build()
        )
    }

    /**
     * Builds a marketing notification on channel "1" with up to two buttons from the cta JSON.
     * notificationId is drawn once and serves as the notification id and the body's request code; the
     * first button's PendingIntents use notificationId + 1 and the second's notificationId + 2.
     */
    private fun showMarketingNotification(title: String, messageBody: String, data: Map<String, String>) {
        val notificationId = generateId()
        // Any role other than 1, 2 and 3 keeps the empty Intent from the next line as the body
        // target.
        val userRole = Prefs.getInt("user_role", 1)
        var intent = Intent()
        when (userRole) {
            1 -> {
                intent = Intent(this, HomepageActivity::class.java)
            }
            2, 3 -> {
                intent = Intent(this, AdminHomePageActivity::class.java)
            }
        }
        // The request code is this notification's id, so separate marketing notifications rarely
        // share PendingIntents. Each button below has its own code, so a button targeting
        // HomepageActivity like this intent keeps its own extras and leaves the body's alone.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        Log.e("MyNotificationTAG", "showMarketingNotification()")
        val soundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, "1")
            .setSmallIcon(R.drawable.ic_notifications)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(messageBody)
            )
            .setContentTitle(title)
            .setContentText(messageBody)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setSound(soundUri)
            .setAutoCancel(true)

        // The banner and package fields feed the ENUM buttons and the big picture. Any of them may
        // be missing and is then passed on as null.
        val imageBanner = data["imageBanner"]
        val packageId = data["packageId"]
        val packageType = data["packageType"]
        val packageURL = data["packageURL"]

        // Only the exact string "true" makes the notification ongoing. "True", "1" or a missing
        // key all leave it dismissible.
        val isPersistent = data["isPersistent"]
        when (isPersistent) {
            "true" -> {
                notificationBuilder
                    .setOngoing(true)
            }
            else -> {
                notificationBuilder
                    .setOngoing(false)
            }
        }

        // cta is a JSON array of button objects, each with text, type and action.
        val cta = data["cta"]
        // getString below throws JSONException when an entry lacks text, type or action, which
        // ends this call before anything is posted.
        val jsonArray = JSONArray(cta)
        val jsonArrayLength = jsonArray.length()
        // Only arrays with one or two entries produce buttons. An empty array, or one with three
        // or more entries, adds none, and the notification still posts with its body action.
        when(jsonArrayLength) {
            1 -> {
                val jsonObject = jsonArray.getJSONObject(0)
                val text = jsonObject.getString("text")
                val type = jsonObject.getString("type")
                val action = jsonObject.getString("action")
                when (type) {
                    "DEEPLINK" -> {
                        val url = when {
                            action.startsWith("https://") -> {
                                action
                            }
                            action.startsWith("http://") -> {
                                action
                            }
                            else -> {
                                "http://$action"
                            }
                        }
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        // With setPackage(null) the view intent is not tied to one app, so any app
                        // that handles the URL can open it. NEW_TASK lets that app start outside
                        // this app's task.
                        intent.setPackage(null)
                        val pendingIntent = PendingIntent.getActivity(this, notificationId + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                        // In the one-button layout a DEEPLINK button also clears ongoing,
                        // overriding isPersistent "true". The two-button layout does not do this.
                        notificationBuilder
                            .addAction(R.drawable.transparent_bg, text, pendingIntent)
                            .setOngoing(false)
                    }
                    "ENUM" -> {
                        // ENUM actions other than the four listed here add no button.
                        when (action) {
                            "START_LEARNING" -> {
                                // Any packageType other than "webinar", null included, goes to the
                                // course screen. Webinars get the WebinarDetailsActivity target
                                // through the same HomepageActivity entry.
                                if (packageType != "webinar") {
                                    val intent2 = Intent(this, HomepageActivity::class.java)
                                    intent2.putExtra("TARGET_ACTIVITY", "PrivateStoreDetailsActivity")
                                    // Several keys contain spaces, so whatever reads these extras
                                    // must use these exact strings.
                                    intent2.putExtra("course id", packageId)
                                    intent2.putExtra("courseImage", imageBanner)
                                    intent2.putExtra("purchased course", true)
                                    intent2.putExtra("section numbr", 0)
                                    // MarketingType records which action built the intent: GIFT
                                    // for START_LEARNING, BROADCAST for CHECK_IT_NOW and DISCOUNT
                                    // for BUY_NOW.
                                    intent2.putExtra("MarketingType", "GIFT")
                                    intent2.putExtra("title", title)
                                    intent2.putExtra("text", messageBody)
                                    // The opened screen receives this notification's id along with
                                    // the course data, so both refer to the same posted
                                    // notification.
                                    intent2.putExtra("notificationId", notificationId)
                                    intent2.addFlags(FLAG_ACTIVITY_CLEAR_TOP)
                                    val pendingIntent2 =
                                        PendingIntent.getActivity(this, notificationId + 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT)
                                    notificationBuilder
                                        .addAction(R.drawable.transparent_bg, text, pendingIntent2)
                                } else {
                                    val intent2 = Intent(this, HomepageActivity::class.java)
                                    intent2.putExtra("TARGET_ACTIVITY", "WebinarDetailsActivity")
                                    intent2.putExtra("course id", packageId)
                                    intent2.putExtra("isPrivate", true)
                                    intent2.putExtra("MarketingType", "GIFT")
                                    intent2.putExtra("title", title)
                                    intent2.putExtra("text", messageBody)
                                    intent2.putExtra("notificationId", notificationId)
                                    intent2.addFlags(FLAG_ACTIVITY_CLEAR_TOP)
                                    val pendingIntent2 =
                                        PendingIntent.getActivity(this, notificationId + 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT)
                                    notificationBuilder
                                        .addAction(R.drawable.transparent_bg, text, pendingIntent2)
                                }
                            }
                            "CHECK_IT_NOW" -> {
                                if (packageType != "webinar") {
                                    val intent2 = Intent(this, HomepageActivity::class.java)
                                    intent2.putExtra("TARGET_ACTIVITY", "PrivateStoreDetailsActivity")
                                    intent2.putExtra("course id", packageId)
                                    intent2.putExtra("purchased course", true)
                                    intent2.putExtra("MarketingType", "BROADCAST")
                                    intent2.putExtra("title", title)
                                    intent2.putExtra("text", messageBody)
                                    intent2.putExtra("notificationId", notificationId)
                                    // Only online_course packages attach a package summary; other
                                    // non-webinar types skip this step.
                                    if (packageType == "online_course") {
                                        val extras = data["extras"]
                                        if (!extras.isNullOrBlank()) {
                                            val extraObject = JSONObject(extras)
                                            // getString returns the field as JSON text whether it
                                            // holds a string or a nested object, and throws if
                                            // PackageSummary is absent. The text is then parsed
                                            // again below.
                                            val ps = extraObject.getString("PackageSummary")
                                            if (!ps.isNullOrBlank()) {
                                                val jsonObject = JSONObject(ps)
                                                // Each count is cast to Int, so all five fields must
                                                // be JSON integers within Int range. For anything
                                                // else org.json returns a Long, Double or String,
                                                // and the cast throws ClassCastException.
                                                val files = jsonObject["files"] as Int
                                                val liveClasses = jsonObject["liveClasses"] as Int
                                                val quizzes = jsonObject["quizzes"] as Int
                                                val sections = jsonObject["sections"] as Int
                                                val videos = jsonObject["videos"] as Int

                                                // Attached under the exact key "pacakge summary".
                                                // Other screens can find it only by that string.
                                                intent2.putExtra("pacakge summary", Summary(files, liveClasses, quizzes, sections, videos))
                                            }
                                        }
                                    }
                                    intent2.addFlags(FLAG_ACTIVITY_CLEAR_TOP)
                                    val pendingIntent2 =
                                        PendingIntent.getActivity(this, notificationId + 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT)
                                    notificationBuilder
                                        .addAction(R.drawable.transparent_bg, text, pendingIntent2)
                                }
                                else {
                                    val intent2 = Intent(this, HomepageActivity::class.java)
                                    intent2.putExtra("TARGET_ACTIVITY", "WebinarDetailsActivity")
                                    intent2.putExtra("course id", packageId)
                                    intent2.putExtra("isPrivate", true)
                                    intent2.putExtra("MarketingType", "BROADCAST")
                                    intent2.putExtra("title", title)
                                    intent2.putExtra("text", messageBody)
                                    intent2.putExtra("notificationId", notificationId)
                                    intent2.addFlags(FLAG_ACTIVITY_CLEAR_TOP)
                                    val pendingIntent2 =
                                        PendingIntent.getActivity(this, notificationId + 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT)
                                    notificationBuilder
                                        .addAction(R.drawable.transparent_bg, text, pendingIntent2)
                                }
                            }
                            "BUY_NOW" -> {
                                if(packageType != "webinar"){
                                    val intent2 = Intent(this, HomepageActivity::class.java)
                                    intent2.putExtra("TARGET_ACTIVITY", "PrivateStoreDetailsActivity")
                                    intent2.putExtra("course id", packageId)
                                    intent2.putExtra("purchased course", true)
                                    intent2.putExtra("MarketingType", "DISCOUNT")
                                    intent2.putExtra("title", title)
                                    intent2.putExtra("text", messageBody)
                                    intent2.putExtra("notificationId", notificationId)
                                    if (packageType == "online_course") {
                                        val extras = data["extras"]
                                        if (!extras.isNullOrBlank()) {
                                            val extraObject = JSONObject(extras)
                                            val ps = extraObject.getString("PackageSummary")
                                            if (!ps.isNullOrBlank()) {
                                                val jsonObject = JSONObject(ps)
                                                val files = jsonObject["files"] as Int
                                                val liveClasses = jsonObject["liveClasses"] as Int
                                                val quizzes = jsonObject["quizzes"] as Int
                                                val sections = jsonObject["sections"] as Int
                                                val videos = jsonObject["videos"] as Int

                                                intent2.putExtra("pacakge summary", Summary(files, liveClasses, quizzes, sections, videos))
                                            }
                                        }
                                    }
                                    intent2.addFlags(FLAG_ACTIVITY_CLEAR_TOP)
                                    val pendingIntent2 =
                                        PendingIntent.getActivity(this, notificationId + 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT)
                                    notificationBuilder
                                        .addAction(R.drawable.transparent_bg, text, pendingIntent2)
                                }
                                else {
                                    val intent2 = Intent(this, HomepageActivity::class.java)
                                    intent2.putExtra("TARGET_ACTIVITY", "WebinarDetailsActivity")
                                    intent2.putExtra("course id", packageId)
                                    intent2.putExtra("isPrivate", true)
                                    intent2.putExtra("MarketingType", "DISCOUNT")
                                    intent2.putExtra("title", title)
                                    intent2.putExtra("text", messageBody)
                                    intent2.putExtra("notificationId", notificationId)
                                    intent2.addFlags(FLAG_ACTIVITY_CLEAR_TOP)
                                    val pendingIntent2 =
                                        PendingIntent.getActivity(this, notificationId + 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT)
                                    notificationBuilder
                                        .addAction(R.drawable.transparent_bg, text, pendingIntent2)
                                }
                            }
                            "SHARE_WITH_FRIENDS" -> {
                                val intent2 = Intent()
                                intent2.action = Intent.ACTION_SEND
                                // Shares packageURL as plain text. A missing packageURL leaves the
                                // text extra null.
                                intent2.putExtra(Intent.EXTRA_TEXT, packageURL)
                                intent2.type = "text/plain"
                                // The chooser is wrapped with no title.
                                val pendingIntent2 = PendingIntent.getActivity(
                                    this,
                                    notificationId + 1,
                                    Intent.createChooser(intent2, null),
                                    PendingIntent.FLAG_UPDATE_CURRENT
                                )
                                // Uses the platform's share icon, whereas every other marketing
                                // button uses transparent_bg.
                                notificationBuilder
                                    .addAction(android.R.drawable.ic_menu_share, text, pendingIntent2)
                            }
                        }
                    }
                }
            }
            // Two-button layout: entry 0 is built like the single entry above, and entry 1 follows
            // at the end of this branch. An unknown type or action in either entry drops only that
            // button.
            2 -> {
                val jsonObject = jsonArray.getJSONObject(0)
                val text = jsonObject.getString("text")
                val type = jsonObject.getString("type")
                val action = jsonObject.getString("action")
                when (type) {
                    "DEEPLINK" -> {
                        val url = when {
                            action.startsWith("https://") -> {
                                action
                            }
                            action.startsWith("http://") -> {
                                action
                            }
                            else -> {
                                "http://$action"
                            }
                        }
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.setPackage(null)
                        val pendingIntent = PendingIntent.getActivity(this, notificationId + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                        // Unlike the one-button case, ongoing is left as isPersistent set it.
                        notificationBuilder
                            .addAction(R.drawable.transparent_bg, text, pendingIntent)
                    }
                    "ENUM" -> {
                        when (action) {
                            "START_LEARNING" -> {
                                if (packageType != "webinar") {
                                    val intent2 = Intent(this, HomepageActivity::class.java)
                                    intent2.putExtra("TARGET_ACTIVITY", "PrivateStoreDetailsActivity")
                                    intent2.putExtra("course id", packageId)
                                    intent2.putExtra("courseImage", imageBanner)
                                    intent2.putExtra("purchased course", true)
                                    intent2.putExtra("section numbr", 0)
                                    intent2.putExtra("MarketingType", "GIFT")
                                    intent2.putExtra("title", title)
                                    intent2.putExtra("text", messageBody)
                                    intent2.putExtra("notificationId", notificationId)
                                    intent2.addFlags(FLAG_ACTIVITY_CLEAR_TOP)
                                    val pendingIntent2 =
                                        PendingIntent.getActivity(this, notificationId + 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT)
                                    notificationBuilder
                                        .addAction(R.drawable.transparent_bg, text, pendingIntent2)
                                } else {
                                    val intent2 = Intent(this, HomepageActivity::class.java)
                                    intent2.putExtra("TARGET_ACTIVITY", "WebinarDetailsActivity")
                                    intent2.putExtra("course id", packageId)
                                    intent2.putExtra("isPrivate", true)
                                    intent2.putExtra("MarketingType", "GIFT")
                                    intent2.putExtra("title", title)
                                    intent2.putExtra("text", messageBody)
                                    intent2.putExtra("notificationId", notificationId)
                                    intent2.addFlags(FLAG_ACTIVITY_CLEAR_TOP)
                                    val pendingIntent2 =
                                        PendingIntent.getActivity(this, notificationId + 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT)
                                    notificationBuilder
                                        .addAction(R.drawable.transparent_bg, text, pendingIntent2)
                                }
                            }
                            "CHECK_IT_NOW" -> {
                                if (packageType != "webinar") {
                                    val intent2 = Intent(this, HomepageActivity::class.java)
                                    intent2.putExtra("TARGET_ACTIVITY", "PrivateStoreDetailsActivity")
                                    intent2.putExtra("course id", packageId)
                                    intent2.putExtra("purchased course", true)
                                    intent2.putExtra("MarketingType", "BROADCAST")
                                    intent2.putExtra("title", title)
                                    intent2.putExtra("text", messageBody)
                                    if (packageType == "online_course") {
                                        val extras = data["extras"]
                                        if (!extras.isNullOrBlank()) {
                                            val extraObject = JSONObject(extras)
                                            val ps = extraObject.getString("PackageSummary")
                                            if (!ps.isNullOrBlank()) {
                                                val jsonObject = JSONObject(ps)
                                                val files = jsonObject["files"] as Int
                                                val liveClasses = jsonObject["liveClasses"] as Int
                                                val quizzes = jsonObject["quizzes"] as Int
                                                val sections = jsonObject["sections"] as Int
                                                val videos = jsonObject["videos"] as Int

                                                intent2.putExtra("pacakge summary", Summary(files, liveClasses, quizzes, sections, videos))
                                            }
                                        }
                                    }
                                    // Here notificationId is added after the summary. The order of
                                    // putExtra calls does not change which extras the intent
                                    // carries.
                                    intent2.putExtra("notificationId", notificationId)
                                    intent2.addFlags(FLAG_ACTIVITY_CLEAR_TOP)
                                    val pendingIntent2 =
                                        PendingIntent.getActivity(this, notificationId + 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT)
                                    notificationBuilder
                                        .addAction(R.drawable.transparent_bg, text, pendingIntent2)
                                }
                                else {
                                    val intent2 = Intent(this, HomepageActivity::class.java)
                                    intent2.putExtra("TARGET_ACTIVITY", "WebinarDetailsActivity")
                                    intent2.putExtra("course id", packageId)
                                    intent2.putExtra("isPrivate", true)
                                    intent2.putExtra("MarketingType", "BROADCAST")
                                    intent2.putExtra("title", title)
                                    intent2.putExtra("text", messageBody)
                                    intent2.putExtra("notificationId", notificationId)
                                    intent2.addFlags(FLAG_ACTIVITY_CLEAR_TOP)
                                    val pendingIntent2 =
                                        PendingIntent.getActivity(this, notificationId + 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT)
                                    notificationBuilder
                                        .addAction(R.drawable.transparent_bg, text, pendingIntent2)
                                }
                            }
                            "BUY_NOW" -> {
                                if(packageType != "webinar"){
                                    val intent2 = Intent(this, HomepageActivity::class.java)
                                    intent2.putExtra("TARGET_ACTIVITY", "PrivateStoreDetailsActivity")
                                    intent2.putExtra("course id", packageId)
                                    intent2.putExtra("purchased course", true)
                                    intent2.putExtra("MarketingType", "DISCOUNT")
                                    intent2.putExtra("title", title)
                                    intent2.putExtra("text", messageBody)
                                    if (packageType == "online_course") {
                                        val extras = data["extras"]
                                        if (!extras.isNullOrBlank()) {
                                            val extraObject = JSONObject(extras)
                                            val ps = extraObject.getString("PackageSummary")
                                            if (!ps.isNullOrBlank()) {
                                                val jsonObject = JSONObject(ps)
                                                val files = jsonObject["files"] as Int
                                                val liveClasses = jsonObject["liveClasses"] as Int
                                                val quizzes = jsonObject["quizzes"] as Int
                                                val sections = jsonObject["sections"] as Int
                                                val videos = jsonObject["videos"] as Int

                                                intent2.putExtra("pacakge summary", Summary(files, liveClasses, quizzes, sections, videos))
                                            }
                                        }
                                    }
                                    intent2.putExtra("notificationId", notificationId)
                                    intent2.addFlags(FLAG_ACTIVITY_CLEAR_TOP)
                                    val pendingIntent2 =
                                        PendingIntent.getActivity(this, notificationId + 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT)
                                    notificationBuilder
                                        .addAction(R.drawable.transparent_bg, text, pendingIntent2)
                                }
                                else {
                                    val intent2 = Intent(this, HomepageActivity::class.java)
                                    intent2.putExtra("TARGET_ACTIVITY", "WebinarDetailsActivity")
                                    intent2.putExtra("course id", packageId)
                                    intent2.putExtra("isPrivate", true)
                                    intent2.putExtra("MarketingType", "DISCOUNT")
                                    intent2.putExtra("title", title)
                                    intent2.putExtra("text", messageBody)
                                    intent2.putExtra("notificationId", notificationId)
                                    intent2.addFlags(FLAG_ACTIVITY_CLEAR_TOP)
                                    val pendingIntent2 =
                                        PendingIntent.getActivity(this, notificationId + 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT)
                                    notificationBuilder
                                        .addAction(R.drawable.transparent_bg, text, pendingIntent2)
                                }
                            }
                            "SHARE_WITH_FRIENDS" -> {
                                val intent2 = Intent()
                                intent2.action = Intent.ACTION_SEND
                                intent2.putExtra(Intent.EXTRA_TEXT, packageURL)
                                intent2.type = "text/plain"
                                val pendingIntent2 = PendingIntent.getActivity(
                                    this,
                                    notificationId + 1,
                                    Intent.createChooser(intent2, null),
                                    PendingIntent.FLAG_UPDATE_CURRENT
                                )
                                notificationBuilder
                                    .addAction(android.R.drawable.ic_menu_share, text, pendingIntent2)
                            }
                        }
                    }
                }
                // The array has exactly two entries in this branch, so index 1 always exists.
                val jsonObject2 = jsonArray.getJSONObject(1)
                val text2 = jsonObject2.getString("text")
                val type2 = jsonObject2.getString("type")
                val action2 = jsonObject2.getString("action")
                when (type2) {
                    "DEEPLINK" -> {
                        val url2 = when {
                            action2.startsWith("https://") -> {
                                action2
                            }
                            action2.startsWith("http://") -> {
                                action2
                            }
                            else -> {
                                "http://$action2"
                            }
                        }
                        val intent2 = Intent(Intent.ACTION_VIEW, Uri.parse(url2))
                        intent2.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        intent2.setPackage(null)
                        // Request code notificationId + 2 keeps this view intent apart from the
                        // first button's, even when both open the same URL.
                        val pendingIntent2 = PendingIntent.getActivity(this, notificationId + 2, intent2, PendingIntent.FLAG_UPDATE_CURRENT)
                        notificationBuilder
                            .addAction(R.drawable.transparent_bg, text2, pendingIntent2)
                    }
                    "ENUM" -> {
                        // Same four ENUM actions as the first button, with identical extras. Only
                        // the request code and the button label text2 differ.
                        when (action2) {
                            "START_LEARNING" -> {
                                if (packageType != "webinar") {
                                    val intent2 = Intent(this, HomepageActivity::class.java)
                                    intent2.putExtra("TARGET_ACTIVITY", "PrivateStoreDetailsActivity")
                                    intent2.putExtra("course id", packageId)
                                    intent2.putExtra("courseImage", imageBanner)
                                    intent2.putExtra("purchased course", true)
                                    intent2.putExtra("section numbr", 0)
                                    intent2.putExtra("MarketingType", "GIFT")
                                    intent2.putExtra("title", title)
                                    intent2.putExtra("text", messageBody)
                                    intent2.putExtra("notificationId", notificationId)
                                    intent2.addFlags(FLAG_ACTIVITY_CLEAR_TOP)
                                    val pendingIntent2 =
                                        PendingIntent.getActivity(this, notificationId + 2, intent2, PendingIntent.FLAG_UPDATE_CURRENT)
                                    notificationBuilder
                                        .addAction(R.drawable.transparent_bg, text2, pendingIntent2)
                                } else {
                                    val intent2 = Intent(this, HomepageActivity::class.java)
                                    intent2.putExtra("TARGET_ACTIVITY", "WebinarDetailsActivity")
                                    intent2.putExtra("course id", packageId)
                                    intent2.putExtra("isPrivate", true)
                                    intent2.putExtra("MarketingType", "GIFT")
                                    intent2.putExtra("title", title)
                                    intent2.putExtra("text", messageBody)
                                    intent2.putExtra("notificationId", notificationId)
                                    intent2.addFlags(FLAG_ACTIVITY_CLEAR_TOP)
                                    val pendingIntent2 =
                                        PendingIntent.getActivity(this, notificationId + 2, intent2, PendingIntent.FLAG_UPDATE_CURRENT)
                                    notificationBuilder
                                        .addAction(R.drawable.transparent_bg, text2, pendingIntent2)
                                }
                            }
                            "CHECK_IT_NOW" -> {
                                if (packageType != "webinar") {
                                    val intent2 = Intent(this, HomepageActivity::class.java)
                                    intent2.putExtra("TARGET_ACTIVITY", "PrivateStoreDetailsActivity")
                                    intent2.putExtra("course id", packageId)
                                    intent2.putExtra("purchased course", true)
                                    intent2.putExtra("MarketingType", "BROADCAST")
                                    intent2.putExtra("title", title)
                                    intent2.putExtra("text", messageBody)
                                    if (packageType == "online_course") {
                                        val extras = data["extras"]
                                        if (!extras.isNullOrBlank()) {
                                            val extraObject = JSONObject(extras)
                                            val ps = extraObject.getString("PackageSummary")
                                            if (!ps.isNullOrBlank()) {
                                                val jsonObject = JSONObject(ps)
                                                val files = jsonObject["files"] as Int
                                                val liveClasses = jsonObject["liveClasses"] as Int
                                                val quizzes = jsonObject["quizzes"] as Int
                                                val sections = jsonObject["sections"] as Int
                                                val videos = jsonObject["videos"] as Int

                                                intent2.putExtra("pacakge summary", Summary(files, liveClasses, quizzes, sections, videos))
                                            }
                                        }
                                    }
                                    intent2.putExtra("notificationId", notificationId)
                                    intent2.addFlags(FLAG_ACTIVITY_CLEAR_TOP)
                                    val pendingIntent2 =
                                        PendingIntent.getActivity(this, notificationId + 2, intent2, PendingIntent.FLAG_UPDATE_CURRENT)
                                    notificationBuilder
                                        .addAction(R.drawable.transparent_bg, text2, pendingIntent2)
                                }
                                else {
                                    val intent2 = Intent(this, HomepageActivity::class.java)
                                    intent2.putExtra("TARGET_ACTIVITY", "WebinarDetailsActivity")
                                    intent2.putExtra("course id", packageId)
                                    intent2.putExtra("isPrivate", true)
                                    intent2.putExtra("MarketingType", "BROADCAST")
                                    intent2.putExtra("title", title)
                                    intent2.putExtra("text", messageBody)
                                    intent2.putExtra("notificationId", notificationId)
                                    intent2.addFlags(FLAG_ACTIVITY_CLEAR_TOP)
                                    val pendingIntent2 =
                                        PendingIntent.getActivity(this, notificationId + 2, intent2, PendingIntent.FLAG_UPDATE_CURRENT)
                                    notificationBuilder
                                        .addAction(R.drawable.transparent_bg, text2, pendingIntent2)
                                }
                            }
                            "BUY_NOW" -> {
                                if(packageType != "webinar"){
                                    val intent2 = Intent(this, HomepageActivity::class.java)
                                    intent2.putExtra("TARGET_ACTIVITY", "PrivateStoreDetailsActivity")
                                    intent2.putExtra("course id", packageId)
                                    intent2.putExtra("purchased course", true)
                                    intent2.putExtra("MarketingType", "DISCOUNT")
                                    intent2.putExtra("title", title)
                                    intent2.putExtra("text", messageBody)
                                    if (packageType == "online_course") {
                                        val extras = data["extras"]
                                        if (!extras.isNullOrBlank()) {
                                            val extraObject = JSONObject(extras)
                                            val ps = extraObject.getString("PackageSummary")
                                            if (!ps.isNullOrBlank()) {
                                                val jsonObject = JSONObject(ps)
                                                val files = jsonObject["files"] as Int
                                                val liveClasses = jsonObject["liveClasses"] as Int
                                                val quizzes = jsonObject["quizzes"] as Int
                                                val sections = jsonObject["sections"] as Int
                                                val videos = jsonObject["videos"] as Int

                                                intent2.putExtra("pacakge summary", Summary(files, liveClasses, quizzes, sections, videos))
                                            }
                                        }
                                    }
                                    intent2.putExtra("notificationId", notificationId)
                                    intent2.addFlags(FLAG_ACTIVITY_CLEAR_TOP)
                                    val pendingIntent2 =
                                        PendingIntent.getActivity(this, notificationId + 2, intent2, PendingIntent.FLAG_UPDATE_CURRENT)
                                    notificationBuilder
                                        .addAction(R.drawable.transparent_bg, text2, pendingIntent2)
                                }
                                else {
                                    val intent2 = Intent(this, HomepageActivity::class.java)
                                    intent2.putExtra("TARGET_ACTIVITY", "WebinarDetailsActivity")
                                    intent2.putExtra("course id", packageId)
                                    intent2.putExtra("isPrivate", true)
                                    intent2.putExtra("MarketingType", "DISCOUNT")
                                    intent2.putExtra("title", title)
                                    intent2.putExtra("text", messageBody)
                                    intent2.putExtra("notificationId", notificationId)
                                    intent2.addFlags(FLAG_ACTIVITY_CLEAR_TOP)
                                    val pendingIntent2 =
                                        PendingIntent.getActivity(this, notificationId + 2, intent2, PendingIntent.FLAG_UPDATE_CURRENT)
                                    notificationBuilder
                                        .addAction(R.drawable.transparent_bg, text2, pendingIntent2)
                                }
                            }
                            "SHARE_WITH_FRIENDS" -> {
                                val intent2 = Intent()
                                intent2.action = Intent.ACTION_SEND
                                intent2.putExtra(Intent.EXTRA_TEXT, packageURL)
                                intent2.type = "text/plain"
                                val pendingIntent2 = PendingIntent.getActivity(
                                    this,
                                    notificationId + 2,
                                    Intent.createChooser(intent2, null),
                                    PendingIntent.FLAG_UPDATE_CURRENT
                                )
                                notificationBuilder
                                    .addAction(android.R.drawable.ic_menu_share, text2, pendingIntent2)
                            }
                        }
                    }
                }
            }
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Asks for IMPORTANCE_HIGH on channel "1", while both show overloads ask for
            // IMPORTANCE_DEFAULT on the same id.
            val channel = NotificationChannel("1", "Spike Bot", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }
        id = id + 1
        // Built before the banner step, so it is the text-style version, and that is what the
        // error path posts.
        val notification = notificationBuilder.build()
        // Without a banner the notification posts at once. With one, nothing posts until the
        // download finishes or fails.
        if (imageBanner.isNullOrBlank()) {
            notificationManager.notify(
                notificationId,
                notification
            )
        } else {
            // The URL is parsed on the calling thread; the network read itself happens later on
            // the io scheduler.
            val url = URL(imageBanner)

            // The banner is downloaded off the main thread, then shown as a big picture
            Single.create<Bitmap> waitForImage@{ emitter ->
                try {
                    // openStream fetches the image bytes, use closes the stream afterwards, and
                    // decodeStream turns the bytes into a Bitmap.
                    emitter.onSuccess(
                        url.openStream().use { BitmapFactory.decodeStream(it) }
                    )
                } catch (e: Exception) {
                    // Any exception during the fetch or decode becomes onError, which posts the
                    // text-only notification.
                    emitter.onError(e)
                }
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({ bitmap ->
                    val bigPicStyle = NotificationCompat.BigPictureStyle()
                    bigPicStyle.bigPicture(bitmap)
                    // setStyle changes the shared builder in place. The notification built from it
                    // is posted under the same notificationId, and this is the first and only post
                    // for this message.
                    val notificationBuilder1 = notificationBuilder
                        .setStyle(bigPicStyle)
                    val notification1 = notificationBuilder1.build()
                    notificationManager.notify(
                        notificationId,
                        notification1
                    )
                }, {
                    // The fallback keeps the message visible when the image cannot be fetched or
                    // decoded.
                    Log.e("NotificationTag", "Error generating bitmap for notification")
                    notificationManager.notify(
                        notificationId,
                        notification
                    )
                })
        }

    }

    /**
     * Builder for dynamic_notification messages whose category is deeplink or missing. It opens a
     * screen chosen by role with module, screen and typed meta-data extras, reports the message to
     * Segment, adds up to two CTA buttons and posts on its own channel "99".
     */
    private fun showDeeplinkNotification(title: String, messageBody: String, data: Map<String, String>) {
        val notificationId = generateId()
        val soundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        var intent = Intent()
        // The only builder on channel "99". The channel is created below with the name Information
        // and IMPORTANCE_HIGH.
        val channelId = "99"
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notifications)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(messageBody)
            )
            .setContentTitle(title)
            .setContentText(messageBody)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setSound(soundUri)
            .setAutoCancel(true)

        // Missing keys become empty strings, so without a banner the notification posts straight
        // away.
        val imageBanner = data["imageBanner"] ?: ""
        val screen = data["screen"] ?: ""
        val module = data["module"] ?: ""
        // A missing isPersistent counts as "false"; only the string "true" makes the notification
        // ongoing.
        when (data["isPersistent"] ?: "false") {
            "true" -> {
                notificationBuilder
                    .setOngoing(true)
            }
            else -> {
                notificationBuilder
                    .setOngoing(false)
            }
        }

        val messageGroupId = data["messageGroupId"] ?: ""
        // Tracked before any JSON below is parsed, so the analytics event is recorded even if a
        // later parse throws and nothing is posted.
        sendDataToSegment(data)

        // Role 6 goes through RoutingActivity with ROUTE set to PARENT. Any role outside 1, 2, 3
        // and 6 keeps the empty Intent, which still receives every extra below.
        val userRole = Prefs.getInt("user_role", 1)
        when (userRole) {
            1 -> {
                intent = Intent(this, HomepageActivity::class.java)
            }
            2, 3 -> {
                intent = Intent(this, AdminHomePageActivity::class.java)
            }
            6 -> {
                intent = Intent(this, RoutingActivity::class.java)
                intent.putExtra("ROUTE", "PARENT")
            }
        }
        // DEEPLINK is a fixed marker extra. module and screen are copied from data, and title,
        // text, messageGroupId and notificationId identify this notification.
        intent.putExtra("DEEPLINK", "DEEPLINK")
        intent.putExtra("module", module)
        intent.putExtra("screen", screen)
        intent.putExtra("title", title)
        intent.putExtra("text", messageBody)
        intent.putExtra("messageGroupId", messageGroupId)
        intent.putExtra("notificationId", notificationId)

        // meta-data is a JSON array of objects with key, type and value. Each entry becomes one
        // extra on the body intent; a later entry with the same key overwrites an earlier one.
        if (data.containsKey("meta-data")) {
            val dataArray = JSONArray(data["meta-data"])
            val dataArrayLength = dataArray.length()
            for (i in 0 until dataArrayLength) {
                val metaData = dataArray.getJSONObject(i)
                // Each entry must contain key and type as JSON strings. get throws JSONException
                // for an absent field, and a non-string value fails the cast.
                val myKey = metaData.get("key") as String ?: "MyKey"
                val type = metaData.get("type") as String
                // The declared type decides the cast. "int" needs a JSON integer within Int range,
                // "double" needs a literal with a decimal point or exponent, "boolean" needs true
                // or false, and "float" accepts any number. Example: value 2 with type "double"
                // throws ClassCastException, while type "float" gives 2.0f.
                when (type) {
                    "string" -> {
                        val myValue = metaData.get("value") as String
                        // The Serializable cast only selects the putExtra(String, Serializable)
                        // overload. The value itself stays a boxed String, Integer, Double,
                        // Boolean or Float.
                        intent.putExtra(myKey, myValue as Serializable)
                    }
                    "int" -> {
                        val myValue = metaData.get("value") as Int
                        intent.putExtra(myKey, myValue as Serializable)
                    }
                    "double" -> {
                        val myValue = metaData.get("value") as Double
                        intent.putExtra(myKey, myValue as Serializable)
                    }
                    "boolean" -> {
                        val myValue = metaData.get("value") as Boolean
                        intent.putExtra(myKey, myValue as Serializable)
                    }
                    "float" -> {
                        val myValue = (metaData.get("value") as Number).toFloat()
                        intent.putExtra(myKey, myValue as Serializable)
                    }
                    else -> {
                        // An unknown type name is read as a string, so its value must be a JSON
                        // string.
                        val myValue = metaData.get("value") as String
                        intent.putExtra(myKey, myValue as Serializable)
                    }
                }
            }
        }

        // Attached only when non-blank, so a reader finds no slackModule extra at all rather than
        // an empty one.
        val slackModule = data["slackModule"] ?: ""
        if (slackModule.isNotBlank()) {
            intent.putExtra("slackModule", slackModule)
        }

        // The body tap uses notificationId as its request code. The ACTIVITY buttons below use +1
        // and +2 so they do not share this PendingIntent.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        notificationBuilder.setContentIntent(pendingIntent)

        // CTA buttons are optional here; without a cta key the notification has only its body
        // action.
        if (data.containsKey("cta")) {
            val jsonArray = JSONArray(data["cta"])
            val jsonArrayLength = jsonArray.length()
            // As in the marketing builder, only arrays of one or two entries add buttons. Any
            // other length adds none, and the notification still posts.
            when (jsonArrayLength) {
                1 -> {
                    val jsonObject1 = jsonArray.getJSONObject(0)
                    // text and type are required in every entry, because getString throws
                    // JSONException for a missing key.
                    val text1 = jsonObject1.getString("text") ?: ""
                    val ctaType1 = jsonObject1.getString("type") ?: ""
                    when (ctaType1) {
                        "BROWSER" -> {
                            var action1 = jsonObject1.getString("action") ?: ""
                            val url = when {
                                action1.startsWith("https://") -> {
                                    action1
                                }
                                action1.startsWith("http://") -> {
                                    action1
                                }
                                else -> {
                                    "http://$action1"
                                }
                            }
                            val intent1 = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            intent1.setPackage(null)
                            // BROWSER reuses notificationId, the body's request code. The two
                            // PendingIntents still stay separate, because this view intent differs
                            // from the body's explicit intent in action and data.
                            val pendingIntent1 = PendingIntent.getActivity(this, notificationId, intent1, PendingIntent.FLAG_UPDATE_CURRENT)
                            // A BROWSER button clears ongoing in both the one-button and the
                            // two-button layout.
                            notificationBuilder
                                .addAction(R.drawable.transparent_bg, text1, pendingIntent1)
                                .setOngoing(false)
                        }
                        "ACTIVITY" -> {
                            var intent1 = Intent()
                            when (userRole) {
                                1 -> {
                                    intent1 = Intent(this, HomepageActivity::class.java)
                                }
                                2, 3 -> {
                                    intent1 = Intent(this, AdminHomePageActivity::class.java)
                                }
                                6 -> {
                                    intent1 = Intent(this, RoutingActivity::class.java)
                                    intent1.putExtra("ROUTE", "PARENT")
                                }
                            }
                            val module1 = jsonObject1.getString("module")
                            val screen1 = jsonObject1.getString("screen")
                            // extras is required and uses the same key, type and value layout as
                            // meta-data, with the same casting rules.
                            val jsonArray1 = jsonObject1.getJSONArray("extras")
                            val jsonArray1Length = jsonArray1.length()
                            intent1.putExtra("DEEPLINK", "DEEPLINK")
                            intent1.putExtra("module", module1)
                            intent1.putExtra("screen", screen1)
                            intent1.putExtra("title", title)
                            intent1.putExtra("text", messageBody)
                            // messageGroupId and notificationId are the message's own values, so
                            // the body and the button report the same notification.
                            intent1.putExtra("messageGroupId", messageGroupId)
                            intent1.putExtra("notificationId", notificationId)
                            for (j in 0 until jsonArray1Length) {
                                val metaData1 = jsonArray1.getJSONObject(j)
                                val myKey1 = metaData1.get("key") as String ?: "MyKey"
                                val type1 = metaData1.get("type") as String
                                when (type1) {
                                    "string" -> {
                                        val myValue1 = metaData1.get("value") as String
                                        intent1.putExtra(myKey1, myValue1 as Serializable)
                                    }
                                    "int" -> {
                                        val myValue1 = metaData1.get("value") as Int
                                        intent1.putExtra(myKey1, myValue1 as Serializable)
                                    }
                                    "double" -> {
                                        val myValue1 = metaData1.get("value") as Double
                                        intent1.putExtra(myKey1, myValue1 as Serializable)
                                    }
                                    "boolean" -> {
                                        val myValue1 = metaData1.get("value") as Boolean
                                        intent1.putExtra(myKey1, myValue1 as Serializable)
                                    }
                                    "float" -> {
                                        val myValue1 = (metaData1.get("value") as Number).toFloat()
                                        intent1.putExtra(myKey1, myValue1 as Serializable)
                                    }
                                    else -> {
                                        val myValue1 = metaData1.get("value") as String
                                        intent1.putExtra(myKey1, myValue1 as Serializable)
                                    }
                                }
                            }
                            // slackModule is optional in a CTA entry, unlike module, screen and
                            // extras, which getString and getJSONArray require.
                            val slackModule1 = jsonObject1.optString("slackModule", "")
                            if (!slackModule1.isNullOrBlank()) {
                                intent1.putExtra("slackModule", slackModule1)
                            }

                            // notificationId + 1 keeps this button from sharing a PendingIntent
                            // with the body, which targets the same activity. With an equal code,
                            // FLAG_UPDATE_CURRENT would let the button's extras replace the
                            // body's.
                            val pendingIntent1 = PendingIntent.getActivity(this, notificationId + 1, intent1, PendingIntent.FLAG_UPDATE_CURRENT)
                            notificationBuilder
                                .addAction(R.drawable.transparent_bg, text1, pendingIntent1)
                        }
                        "SHARE" -> {
                            // SHARE labels its button "Share" whatever the entry's text says, and
                            // shares shareText through a chooser.
                            val shareText = jsonObject1.getString("shareText")
                            val intent1 = Intent()
                            intent1.action = Intent.ACTION_SEND
                            intent1.putExtra(Intent.EXTRA_TEXT, shareText)
                            intent1.type = "text/plain"
                            // In the one-button layout the chooser uses notificationId. Its
                            // chooser intent differs from the body's in action, so the two
                            // PendingIntents stay separate.
                            val pendingIntent1 = PendingIntent.getActivity(
                                this,
                                notificationId,
                                Intent.createChooser(intent1, null),
                                PendingIntent.FLAG_UPDATE_CURRENT
                            )
                            notificationBuilder
                                .addAction(R.drawable.ic_send_message, "Share", pendingIntent1)
                        }
                        "ENDPOINT" -> {
                            // ENDPOINT hands the call to NotificationBroadcastReceiver with the
                            // action call_endpoint, carrying the endpoint URL, requestType, an
                            // empty BODY map and the id under the key notificationID.
                            val url = jsonObject1.getString("endpoint")
                            val requestType = jsonObject1.getString("requestType")
                            val intent3 = Intent(this, NotificationBroadcastReceiver::class.java)
                            intent3.action = "call_endpoint"
                            intent3.putExtra("URL", url)
                            intent3.putExtra("BODY", HashMap<String, Any?>() as Serializable)
                            intent3.putExtra("notificationID", notificationId)
                            intent3.putExtra("requestType", requestType)
                            // Broadcast PendingIntents are kept apart from activity ones, so
                            // sharing notificationId with the body does not merge them.
                            val pendingIntent3 = PendingIntent.getBroadcast(this, notificationId, intent3, PendingIntent.FLAG_UPDATE_CURRENT)
                            notificationBuilder
                                .addAction(R.drawable.transparent_bg, text1, pendingIntent3)
                        }
                    }
                }
                // Two-button layout. The first entry uses notificationId + 1 for ACTIVITY, SHARE
                // and ENDPOINT, and the second uses notificationId + 2; BROWSER uses plain
                // notificationId in both.
                2 -> {
                    val jsonObject1 = jsonArray.getJSONObject(0)
                    val text1 = jsonObject1.getString("text") ?: ""
                    val ctaType1 = jsonObject1.getString("type") ?: ""
                    when (ctaType1) {
                        "BROWSER" -> {
                            var action1 = jsonObject1.getString("action") ?: ""
                            val url = when {
                                action1.startsWith("https://") -> {
                                    action1
                                }
                                action1.startsWith("http://") -> {
                                    action1
                                }
                                else -> {
                                    "http://$action1"
                                }
                            }
                            val intent1 = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            intent1.setPackage(null)
                            val pendingIntent1 = PendingIntent.getActivity(this, notificationId, intent1, PendingIntent.FLAG_UPDATE_CURRENT)
                            notificationBuilder
                                .addAction(R.drawable.transparent_bg, text1, pendingIntent1)
                                .setOngoing(false)
                        }
                        "ACTIVITY" -> {
                            var intent1 = Intent()
                            when (userRole) {
                                1 -> {
                                    intent1 = Intent(this, HomepageActivity::class.java)
                                }
                                2, 3 -> {
                                    intent1 = Intent(this, AdminHomePageActivity::class.java)
                                }
                                6 -> {
                                    intent1 = Intent(this, RoutingActivity::class.java)
                                    intent1.putExtra("ROUTE", "PARENT")
                                }
                            }
                            val module1 = jsonObject1.getString("module")
                            val screen1 = jsonObject1.getString("screen")
                            val jsonArray1 = jsonObject1.getJSONArray("extras")
                            val jsonArray1Length = jsonArray1.length()
                            intent1.putExtra("DEEPLINK", "DEEPLINK")
                            intent1.putExtra("module", module1)
                            intent1.putExtra("screen", screen1)
                            intent1.putExtra("title", title)
                            intent1.putExtra("text", messageBody)
                            intent1.putExtra("messageGroupId", messageGroupId)
                            intent1.putExtra("notificationId", notificationId)
                            for (j in 0 until jsonArray1Length) {
                                val metaData1 = jsonArray1.getJSONObject(j)
                                val myKey1 = metaData1.get("key") as String ?: "MyKey"
                                val type1 = metaData1.get("type") as String
                                when (type1) {
                                    "string" -> {
                                        val myValue1 = metaData1.get("value") as String
                                        intent1.putExtra(myKey1, myValue1 as Serializable)
                                    }
                                    "int" -> {
                                        val myValue1 = metaData1.get("value") as Int
                                        intent1.putExtra(myKey1, myValue1 as Serializable)
                                    }
                                    "double" -> {
                                        val myValue1 = metaData1.get("value") as Double
                                        intent1.putExtra(myKey1, myValue1 as Serializable)
                                    }
                                    "boolean" -> {
                                        val myValue1 = metaData1.get("value") as Boolean
                                        intent1.putExtra(myKey1, myValue1 as Serializable)
                                    }
                                    "float" -> {
                                        val myValue1 = (metaData1.get("value") as Number).toFloat()
                                        intent1.putExtra(myKey1, myValue1 as Serializable)
                                    }
                                    else -> {
                                        val myValue1 = metaData1.get("value") as String
                                        intent1.putExtra(myKey1, myValue1 as Serializable)
                                    }
                                }
                            }
                            val slackModule1 = jsonObject1.optString("slackModule")
                            if (!slackModule1.isNullOrBlank()) {
                                intent1.putExtra("slackModule", slackModule1)
                            }

                            val pendingIntent1 = PendingIntent.getActivity(this, notificationId + 1, intent1, PendingIntent.FLAG_UPDATE_CURRENT)
                            notificationBuilder
                                .addAction(R.drawable.transparent_bg, text1, pendingIntent1)
                        }
                        "SHARE" -> {
                            val shareText = jsonObject1.getString("shareText")
                            val intent1 = Intent()
                            intent1.action = Intent.ACTION_SEND
                            intent1.putExtra(Intent.EXTRA_TEXT, shareText)
                            intent1.type = "text/plain"
                            val pendingIntent1 = PendingIntent.getActivity(
                                this,
                                notificationId + 1,
                                Intent.createChooser(intent1, null),
                                PendingIntent.FLAG_UPDATE_CURRENT
                            )
                            notificationBuilder
                                .addAction(R.drawable.ic_send_message, "Share", pendingIntent1)
                        }
                        "ENDPOINT" -> {
                            val url = jsonObject1.getString("endpoint")
                            val requestType = jsonObject1.getString("requestType")
                            // This ENDPOINT button sets no BODY extra, whereas the one-button
                            // ENDPOINT sets an empty map.
                            val intent3 = Intent(this, NotificationBroadcastReceiver::class.java)
                            intent3.action = "call_endpoint"
                            intent3.putExtra("URL", url)
                            intent3.putExtra("notificationID", notificationId)
                            intent3.putExtra("requestType", requestType)
                            val pendingIntent3 = PendingIntent.getBroadcast(this, notificationId + 1, intent3, PendingIntent.FLAG_UPDATE_CURRENT)
                            notificationBuilder
                                .addAction(R.drawable.transparent_bg, text1, pendingIntent3)
                        }
                    }
                    // The array has exactly two entries in this branch, so index 1 always exists.
                    val jsonObject2 = jsonArray.getJSONObject(1)
                    val text2 = jsonObject2.getString("text") ?: ""
                    val ctaType2 = jsonObject2.getString("type") ?: ""
                    when (ctaType2) {
                        "BROWSER" -> {
                            var action2 = jsonObject2.getString("action") ?: ""
                            val url = when {
                                action2.startsWith("https://") -> {
                                    action2
                                }
                                action2.startsWith("http://") -> {
                                    action2
                                }
                                else -> {
                                    "http://$action2"
                                }
                            }
                            val intent2 = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            intent2.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            intent2.setPackage(null)
                            // Both BROWSER buttons use notificationId; two different URLs still
                            // give separate PendingIntents because their data differs.
                            val pendingIntent2 = PendingIntent.getActivity(this, notificationId, intent2, PendingIntent.FLAG_UPDATE_CURRENT)
                            notificationBuilder
                                .addAction(R.drawable.transparent_bg, text2, pendingIntent2)
                                .setOngoing(false)
                        }
                        "ACTIVITY" -> {
                            var intent2 = Intent()
                            when(userRole) {
                                1 -> {
                                    intent2 = Intent(this, HomepageActivity::class.java)
                                }
                                2, 3 -> {
                                    intent2 = Intent(this, AdminHomePageActivity::class.java)
                                }
                                6 -> {
                                    intent2 = Intent(this, RoutingActivity::class.java)
                                    intent2.putExtra("ROUTE", "PARENT")
                                }
                            }
                            val module2 = jsonObject2.getString("module")
                            val screen2 = jsonObject2.getString("screen")
                            val jsonArray2 = jsonObject2.getJSONArray("extras")
                            val jsonArray2Length = jsonArray2.length()
                            intent2.putExtra("DEEPLINK", "DEEPLINK")
                            intent2.putExtra("module", module2)
                            intent2.putExtra("screen", screen2)
                            intent2.putExtra("title", title)
                            intent2.putExtra("text", messageBody)
                            intent2.putExtra("messageGroupId", messageGroupId)
                            intent2.putExtra("notificationId", notificationId)
                            for (j in 0 until jsonArray2Length) {
                                val metaData2 = jsonArray2.getJSONObject(j)
                                val myKey2 = metaData2.get("key") as String ?: "MyKey"
                                val type2 = metaData2.get("type") as String
                                when (type2) {
                                    "string" -> {
                                        val myValue2 = metaData2.get("value") as String
                                        intent2.putExtra(myKey2, myValue2 as Serializable)
                                    }
                                    "int" -> {
                                        val myValue2 = metaData2.get("value") as Int
                                        intent2.putExtra(myKey2, myValue2 as Serializable)
                                    }
                                    "double" -> {
                                        val myValue2 = metaData2.get("value") as Double
                                        intent2.putExtra(myKey2, myValue2 as Serializable)
                                    }
                                    "boolean" -> {
                                        val myValue2 = metaData2.get("value") as Boolean
                                        intent2.putExtra(myKey2, myValue2 as Serializable)
                                    }
                                    "float" -> {
                                        val myValue2 = (metaData2.get("value") as Number).toFloat()
                                        intent2.putExtra(myKey2, myValue2 as Serializable)
                                    }
                                    else -> {
                                        val myValue2 = metaData2.get("value") as String
                                        intent2.putExtra(myKey2, myValue2 as Serializable)
                                    }
                                }
                            }

                            val slackModule2 = jsonObject2.optString("slackModule")
                            if (!slackModule2.isNullOrBlank()) {
                                intent2.putExtra("slackModule", slackModule2)
                            }

                            // notificationId + 2 keeps this intent apart from both the body and
                            // the first ACTIVITY button, since all three target the same screen.
                            val pendingIntent2 = PendingIntent.getActivity(this, notificationId + 2, intent2, PendingIntent.FLAG_UPDATE_CURRENT)
                            notificationBuilder
                                .addAction(R.drawable.transparent_bg, text2, pendingIntent2)
                        }
                        "SHARE" -> {
                            val shareText = jsonObject2.getString("shareText")
                            val intent2 = Intent()
                            intent2.action = Intent.ACTION_SEND
                            intent2.putExtra(Intent.EXTRA_TEXT, shareText)
                            intent2.type = "text/plain"
                            val pendingIntent2 = PendingIntent.getActivity(
                                this,
                                notificationId + 2,
                                Intent.createChooser(intent2, null),
                                PendingIntent.FLAG_UPDATE_CURRENT
                            )
                            notificationBuilder
                                .addAction(R.drawable.ic_send_message, "Share", pendingIntent2)
                        }
                        "ENDPOINT" -> {
                            val url = jsonObject2.getString("endpoint")
                            val requestType = jsonObject2.getString("requestType")
                            val intent3 = Intent(this, NotificationBroadcastReceiver::class.java)
                            intent3.action = "call_endpoint"
                            intent3.putExtra("URL", url)
                            intent3.putExtra("notificationID", notificationId)
                            intent3.putExtra("requestType", requestType)
                            val pendingIntent3 = PendingIntent.getBroadcast(this, notificationId + 2, intent3, PendingIntent.FLAG_UPDATE_CURRENT)
                            notificationBuilder
                                .addAction(R.drawable.transparent_bg, text2, pendingIntent3)
                        }
                    }
                }
            }
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel "99" is created with the name Information and IMPORTANCE_HIGH.
            val channel = NotificationChannel(channelId, "Information", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }
        id = id + 1
        // Built before the banner step, so the error path below posts this text-style version.
        val notification = notificationBuilder.build()
        if (imageBanner.isNullOrBlank()) {
            notificationManager.notify(
                notificationId,
                notification
            )
        } else {
            // Same banner download as in the marketing builder, except that a failed download
            // posts the text-only version without logging anything.
            val url = URL(imageBanner)

            Single.create<Bitmap> waitForImage@{ emitter ->
                try {
                    emitter.onSuccess(
                        url.openStream().use { BitmapFactory.decodeStream(it) }
                    )
                } catch (e: Exception) {
                    emitter.onError(e)
                }
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({ bitmap ->
                    val bigPicStyle = NotificationCompat.BigPictureStyle()
                    bigPicStyle.bigPicture(bitmap)
                    val notificationBuilder1 = notificationBuilder
                        .setStyle(bigPicStyle)
                    val notification1 = notificationBuilder1.build()
                    notificationManager.notify(
                        notificationId,
                        notification1
                    )
                }, {
                    notificationManager.notify(
                        notificationId,
                        notification
                    )
                })
        }

    }

    /**
     * Builder for category weblink. The body opens the role's home screen, and a url key adds an
     * Open button that views the link.
     */
    private fun showWeblinkNotification(title: String, messageBody: String, data: Map<String, String>) {
        val notificationId = generateId()
        val soundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        var intent = Intent()
        val channelId = "1"
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notifications)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(messageBody)
            )
            .setContentTitle(title)
            .setContentText(messageBody)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setSound(soundUri)
            .setAutoCancel(true)

        val url = data["url"]
        when {
            url != null -> {
                val url1 = when {
                    url.startsWith("https://") -> {
                        url
                    }
                    url.startsWith("http://") -> {
                        url
                    }
                    else -> {
                        "http://$url"
                    }
                }
                val intent1 = Intent(Intent.ACTION_VIEW, Uri.parse(url1))
                intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent1.setPackage(null)
                // The view intent shares notificationId with the body; their different action and
                // data keep the two PendingIntents apart.
                val pendingIntent1 = PendingIntent.getActivity(this, notificationId, intent1, PendingIntent.FLAG_UPDATE_CURRENT)
                notificationBuilder
                    .addAction(R.drawable.transparent_bg, "Open", pendingIntent1)
            }
        }

        val imageBanner = data["imageBanner"] ?: ""

        val userRole = Prefs.getInt("user_role", 1)
        // Only roles 1, 2 and 3 get a target screen. Role 6 is not handled here, unlike in the
        // deeplink builder, so it keeps the empty Intent.
        when (userRole) {
            1 -> {
                intent = Intent(this, HomepageActivity::class.java)
            }
            2, 3 -> {
                intent = Intent(this, AdminHomePageActivity::class.java)
            }
        }
        val pendingIntent: PendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        notificationBuilder.setContentIntent(pendingIntent)


        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Asks for IMPORTANCE_HIGH and the name Information on the shared channel "1".
            val channel = NotificationChannel(channelId, "Information", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }
        id = id + 1
        val notification = notificationBuilder.build()
        if (imageBanner.isNullOrBlank()) {
            notificationManager.notify(
                notificationId,
                notification
            )
        } else {
            // Same banner download as in the other builders. The URL object is named url1 because
            // url already holds the link read above.
            val url1 = URL(imageBanner)

            Single.create<Bitmap> waitForImage@{ emitter ->
                try {
                    emitter.onSuccess(
                        url1.openStream().use { BitmapFactory.decodeStream(it) }
                    )
                } catch (e: Exception) {
                    emitter.onError(e)
                }
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({ bitmap ->
                    val bigPicStyle = NotificationCompat.BigPictureStyle()
                    bigPicStyle.bigPicture(bitmap)
                    val notificationBuilder1 = notificationBuilder
                        .setStyle(bigPicStyle)
                    val notification1 = notificationBuilder1.build()
                    notificationManager.notify(
                        notificationId,
                        notification1
                    )
                }, {
                    notificationManager.notify(
                        notificationId,
                        notification
                    )
                })
        }

    }

    /**
     * Builder for category enum. The body opens HomepageActivity for every role, and the action
     * key picks a button: share is the only handled value and also the default when action is
     * absent.
     */
    private fun showEnumNotification(title: String, messageBody: String, data: Map<String, String>) {
        val notificationId = generateId()
        val intent: Intent = Intent(this, HomepageActivity::class.java)
        val pendingIntent: PendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val soundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val channelId = "1"
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notifications)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(messageBody)
            )
            .setContentTitle(title)
            .setContentText(messageBody)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setSound(soundUri)
            .setAutoCancel(true)

        // meta-data is parsed before the action is checked, so the key must hold a JSON array even
        // when no button results.
        val jsonArray = JSONArray(data["meta-data"])
        val ctaType = data["action"] ?: "share"
        when (ctaType) {
            "share" -> {
                // The share text is the value of the first meta-data entry, whose key and type are
                // not read. An empty array makes this get throw JSONException.
                val metaData = jsonArray[0] as JSONObject
                // The value must be a JSON string; any other JSON type fails the cast.
                val shareText: String = metaData["value"] as String ?: ""
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_TEXT, shareText)
                intent.type = "text/plain"
                // The chooser uses notificationId; its chooser intent differs from the body's in
                // action, so both PendingIntents stay in place.
                val pendingIntent = PendingIntent.getActivity(
                    this,
                    notificationId,
                    Intent.createChooser(intent, null),
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
                notificationBuilder
                    .addAction(android.R.drawable.ic_menu_share, "Share", pendingIntent)
            }
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, "Information", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }
        id = id + 1
        val notification = notificationBuilder.build()
        notificationManager.notify(
            notificationId,
            notification
        )
    }

    /**
     * Builder for category endpoint. Its one button, labelled actionText, sends a broadcast asking
     * NotificationBroadcastReceiver to call endpoint with requestParams as the body.
     */
    private fun showEndpointNotification(title: String, messageBody: String, data: Map<String, String>) {
        val notificationId = generateId()
        val intent: Intent = Intent(this, HomepageActivity::class.java)
        val pendingIntent: PendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val soundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val channelId = "1"
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notifications)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(messageBody)
            )
            .setContentTitle(title)
            .setContentText(messageBody)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setSound(soundUri)
            .setAutoCancel(true)

        val endpoint = data["endpoint"]
        val actionText = data["actionText"]

        // requestParams is a JSON array of key/value objects, flattened into a map. A repeated key
        // keeps its last value. Example: entries a=1 then a=2 give {a=2}.
        val jsonArray = JSONArray(data["requestParams"])

        val params: HashMap<String, Any?> = hashMapOf()
        for (j in 0 until jsonArray.length()) {
            val metaData = jsonArray[j] as JSONObject
            // Values keep the types org.json parsed them as, such as Integer, Double, Boolean or
            // String. Keys must be JSON strings.
            params[metaData["key"] as String] = metaData["value"]
        }
        // Unlike the deeplink ENDPOINT buttons, this broadcast carries no requestType extra, and
        // BODY holds the parsed params.
        val intent2 = Intent(this, NotificationBroadcastReceiver::class.java)
        intent2.action = "call_endpoint"
        intent2.putExtra("URL", endpoint)
        intent2.putExtra("BODY", params as Serializable)
        intent2.putExtra("notificationID", notificationId)

        // Broadcast and activity PendingIntents are separate kinds, so sharing notificationId with
        // the body's activity intent does not merge them.
        val pendingIntent2 = PendingIntent.getBroadcast(this, notificationId, intent2, PendingIntent.FLAG_UPDATE_CURRENT)
        notificationBuilder
            .addAction(R.drawable.transparent_bg,
                actionText,
                pendingIntent2)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, "Information", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }
        id = id + 1
        val notification = notificationBuilder.build()
        notificationManager.notify(
            notificationId,
            notification
        )
    }

    /**
     * Builds a notification whose Visit button opens the activity named by screen, inside this
     * app's package, with each meta-data value as a String extra. Without a screen key the button
     * opens HomepageActivity.
     */
    private fun showDynamicNotification(title: String, messageBody: String, data: Map<String, String>) {
        val notificationId = generateId()
        val intent: Intent = Intent(this, HomepageActivity::class.java)
        val pendingIntent: PendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val soundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val channelId = "1"
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notifications)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(messageBody)
            )
            .setContentTitle(title)
            .setContentText(messageBody)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setSound(soundUri)
            .setAutoCancel(true)

        // screen must be a fully qualified activity class name; setClassName with this context
        // looks it up inside this app's package.
        val screen: String = data["screen"] ?: "com.talnenia.connect.views.homepage.HomepageActivity"
        val module = data["module"]
        val category = data["category"]

        val jsonArray = JSONArray(data["cta"])
        val jsonArrayLength = jsonArray.length()
        val dataArray = JSONArray(data["meta-data"])
        val dataArrayLength = dataArray.length()
        val intent1 = Intent()

        intent1.setClassName(this, screen)
        // Each meta-data entry must have a key and a value that are JSON strings; they are added
        // as String extras.
        for (j in 0 until dataArrayLength) {
            val metaData = dataArray.getJSONObject(j)
            val myKey = metaData.get("key") as String? ?: "MyKey"
            val myValue = metaData.get("value") as String? ?: "MyValue"
            intent1.putExtra(myKey, myValue)
        }
        val pendingIntent1 = PendingIntent.getActivity(this, notificationId, intent1, PendingIntent.FLAG_UPDATE_CURRENT)
        notificationBuilder
            .addAction(R.drawable.transparent_bg, "Visit", pendingIntent1)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Asks for IMPORTANCE_HIGH on channel "1" with the name Spike Bot.
            val channel = NotificationChannel(channelId, "Spike Bot", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }
        id = id + 1
        val notification = notificationBuilder.build()
        notificationManager.notify(
            notificationId,
            notification
        )
    }

    /**
     * Reports a received deeplink message to Segment as the event "Notification received (App)".
     * It sends the message's group, title, text, screen and module, each an empty string when
     * absent, plus the stored organisation id.
     */
    private fun sendDataToSegment(notificationData: Map<String, String>) {
        val properties = Properties()
        properties.also {
            it["messageGroupId"] = notificationData["messageGroupId"] ?: ""
            it["title"] = notificationData["title"] ?: ""
            it["text"] = notificationData["text"] ?: ""
            it["screen"] = notificationData["screen"] ?: ""
            it["module"] = notificationData["module"] ?: ""
            // orgId comes from the same my_organization preference that onMessageReceived compared
            // with field8, so it matches the message's organisation.
            it["orgId"] = Prefs.getString("my_organization", "")
        }
        // Analytics.with(this) returns Segment's client for this app, and track hands it the event
        // with these properties.
        Analytics.with(this)
            .track("Notification received (App)", properties)
    }

    /**
     * Returns a value from 1 to 9999: nextInt(9999) gives 0 to 9998, and the +1 shifts the range.
     * Example: 0 becomes 1, and 9998 becomes 9999.
     */
    private fun generateId(): Int {
        // The ids are random rather than sequential, so two live notifications share an id with a
        // chance of 1 in 9999, and the newer one replaces the older. Marketing buttons add up to
        // 2, so their request codes can reach 10001.
        return Random().nextInt(9999) + 1
    }

}
