/*
 * Turns Firebase Cloud Messaging data messages into a system notification whose tap opens a screen
 * chosen from the payload. onMessageReceived passes only non-empty data maps to sendNotification
 * and just logs notification-only messages. sendNotification first checks the stored user id, and
 * when it is 0 it starts the login screen instead of posting anything. Otherwise a non-empty
 * "activity" value routes by "action" to one of four screens, and an empty one opens the splash
 * screen. Both paths post under fixed ids, so each message replaces the previous notification
 * posted on the same path.
 */
package com.torlanor.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import com.torlanor.app.activities.ActivityItem
import com.torlanor.app.activities.LoginActivity
import com.torlanor.app.activities.NotificationsActivity
import com.torlanor.app.activities.SectionItemActivity
import com.torlanor.app.activities.SplashActivity
import com.torlanor.app.activities.SubscriptionActivity
import com.torlanor.app.preference.SPUser

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override
    fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // Data takes precedence, so a message carrying both a data map and a notification part
        // goes only through sendNotification, and the notification part is ignored.
        if (remoteMessage.data.isNotEmpty()) {
            Log.e("FireBaseMessage", remoteMessage.data.toString())
            sendNotification(remoteMessage.data)
        } else if (remoteMessage.notification != null) {
            Log.e("getNotification", remoteMessage.notification.toString())
        }
    }

    /**
     * The refreshed token is passed to the superclass only and is not stored or sent anywhere in
     * this class.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private fun sendNotification(data: MutableMap<String, String>) {
        try {
            val channelId = getString(R.string.default_notification_channel_id)
            val channelName = getString(R.string.default_notification_channel_name)
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            var msg = data["msg"]
            val act = data["activity"]
            // A stored user_id that reads as 0L skips every notification for this message and
            // opens the login screen directly.
            if(SPUser.getLong(this@FirebaseMessagingService, "user_id") == 0L){
                // Started from a service context, so a new task is required
                startActivity(Intent(this@FirebaseMessagingService, LoginActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return
            }
            // If the "activity" key is missing, act!! throws and the catch at the end swallows it,
            // so no notification appears. An empty value takes the splash branch instead.
            if(act!!.length > 0) {
                var intent: Intent? = null
                val action = data["action"]
                val share_id = data["share_id"]
                val section_id = data["section_id"]
                val activity_id = data["activity_id"]
                msg = data["msg"]
                // Each !! here requires share_id, section_id and activity_id to be present for
                // every routed action, even "view_subscription", which uses none of them. A
                // missing key ends the method before anything is posted.
                Log.e("share_id",share_id!!)
                Log.e("section_id",section_id!!)
                Log.e("activity_id",activity_id!!)
                // These are separate if checks rather than else-if, but the action strings are
                // distinct, so at most one matches. An unrecognised action leaves intent null.
                if(action == "view_share_file") {
                    intent = Intent(this, SectionItemActivity::class.java)
                    intent.putExtra("share_id", share_id)
                    intent.putExtra("section_id", section_id)
                }
                if(action == "view_share_activity") {
                    // The match is case-sensitive. For example, "File removed" opens the section
                    // screen, while "Deleted by owner" does not contain "delete" and opens
                    // ActivityItem.
                    if((msg != null && msg.contains("delete")) || (msg != null && msg.contains("remove"))){
                        intent = Intent(this, SectionItemActivity::class.java)
                        intent.putExtra("share_id", share_id)
                        intent.putExtra("section_id", section_id)
                    }else{
                        intent = Intent(this, ActivityItem::class.java)
                        intent.putExtra("from_notification", true)
                        intent.putExtra("share_id", share_id)
                        intent.putExtra("section_id", section_id)
                        intent.putExtra("activity_id", activity_id)
                    }
                }
                if(action == "view_notification") {
                    intent = Intent(this, NotificationsActivity::class.java)
                }
                if(action == "view_subscription") {
                    intent = Intent(this, SubscriptionActivity::class.java)
                }
                // With CLEAR_TOP, if the target activity is already in the task, the activities
                // above it are finished instead of stacking a new copy on top.
                intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // Every notification uses request code 0, so FLAG_UPDATE_CURRENT puts this
                // message's extras in place of an earlier one's; FLAG_ONE_SHOT lets it fire once.
                val pendingIntent = PendingIntent.getActivity(
                    this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)

                // The sound URI is used only by the pre-O builder. On O and later the channel's
                // importance decides the sound.
                val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // This runs for every message. Re-creating a channel with an existing id does
                    // not override settings the user has changed.
                    val mChannel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
                    mChannel.enableLights(true)
                    mChannel.lightColor = Color.RED
                    mChannel.setShowBadge(true)
                    mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                    notificationManager.createNotificationChannel(mChannel)
                    // Id 19 is fixed, so a newer notification replaces the one already shown
                    // instead of adding another.
                    notificationManager.notify(19, Notification.Builder(this, channelId)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent).build())
                } else {
                    // Before O there are no channels, so high priority and an explicit sound are
                    // set on the notification itself.
                    val notificationBuilder = NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(msg).setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent)
                    // This path uses id 21 rather than 19, and each post replaces the previous
                    // notification with that id.
                    notificationManager.notify(21, notificationBuilder.build())
                }
            }else{
                // The splash intent carries no extras and is built without FLAG_UPDATE_CURRENT, so
                // a matching pending intent that already exists with request code 0 is reused
                // unchanged.
                val intent = Intent(this, SplashActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP }
                val pendingIntent = PendingIntent.getActivity(
                    this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT)

                val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val mChannel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
                    mChannel.enableLights(true)
                    mChannel.lightColor = Color.RED
                    mChannel.setShowBadge(true)
                    mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                    notificationManager.createNotificationChannel(mChannel)
                    notificationManager.notify(19, Notification.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent).build())
                } else {
                    val notificationBuilder = NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(msg).setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent)
                    notificationManager.notify(21, notificationBuilder.build())
                }
            }
        } catch (e: Exception) {
            // Failures are only printed; the message is dropped without a notification or a retry.
            e.printStackTrace()
        }
    }
}
