/*
 * Runs recording as a started foreground service. A start intent creates the notification channel,
 * puts the service in the foreground with an ongoing notification, then starts the
 * RecordingController from the application component unless it is already busy. A stop intent
 * stops a busy controller, removes the notification and ends the service.
 */
package com.ptdlib.audiorecorder.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.studio.ptd.hangdrumvirtual.R;

import o3.BaseApplication;
import t3.RecordingController;

/**
 * Keeps a foreground notification up while recording. START starts the controller when it is
 * idle; STOP ends a running recording, drops the notification and stops the service.
 */
public class RecordingService extends Service {
    public static final String ACTION_START_RECORDING_SERVICE = "ACTION_START_RECORDING_SERVICE";
    public static final String ACTION_STOP_RECORDING_SERVICE = "ACTION_STOP_RECORDING_SERVICE";

    @Override
    public IBinder onBind(Intent intent) {
        // Binding gives a plain Binder with no calls of its own; control comes only through start
        // intents.
        return new Binder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RecordingController controller = BaseApplication.getComponent().getRecordingController();
        // A null intent or an unknown action matches neither branch, so the call does nothing.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_START_RECORDING_SERVICE.equals(action)) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("recording", getString(R.string.recording),
                            NotificationManager.IMPORTANCE_LOW));
            // Notification id 1 is used every time, so repeated starts replace the same
            // notification.
            startForeground(1, new Notification.Builder(this, "recording")
                    .setSmallIcon(R.drawable.record)
                    .setContentTitle(getString(R.string.recording))
                    .setOngoing(true)
                    .build());
            if (!controller.isBusy()) {
                controller.startRecording(getApplicationContext());
            }
        } else if (ACTION_STOP_RECORDING_SERVICE.equals(action)) {
            if (controller.isBusy()) {
                controller.stopRecording(false);
            }
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf();
        }
        // Not sticky: if the system kills the service, it is not recreated with a null intent.
        return START_NOT_STICKY;
    }
}
