/*
 * Runs the main screen of a virtual hang drum. Four note sets each get a SoundPool filled from a
 * resource array, and the selected set is handed to a custom touch view. Buttons switch sets, save
 * the choice and a tuning value in shared preferences, and keep two sets for the pro tier.
 * onCreate binds views, loads sounds and then restores preferences, in that order, because
 * restoring selects a sound set on the view. The record button passes a chain of permission checks
 * before recording toggles through either the base activity's service path or a
 * RecordingController. The controller's listener keeps the take's path for MediaPlayer playback.
 * Ads run only for non-pro users.
 */
package com.studio.ptd.hangdrumvirtual;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ptdlib.audiorecorder.app.RecordingService;
import com.ptdlib.audiorecorder.app.records.RecordsActivity;
import com.ptdlib.audiorecorder.app.settings.SettingsActivity;
import com.studio.ptd.hangdrumvirtual.common.CustomSeekBar;

import storage.PlaybackPreferences;

import e4.Recording;

import g4.MainThread;

import h4.BaseActivity;

import i4.ProStatus;

import j4.Billing;
import j4.MoreAppsHelper;
import j4.PrivacyPolicyHelper;
import j4.RateAppHelper;
import j4.ShareAppHelper;

import o3.AudioClip;
import o3.BaseApplication;

import r3.RecordingState;

import t3.RecordingController;
import t3.RecordingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Acts as the click listener for the toolbar buttons wired in onCreate. As a Handler.Callback it
 * matches no message and returns false.
 */
public class MainActivity extends BaseActivity implements OnClickListener, Handler.Callback {


    public static String folderName = "HangDrum";
    public static String filePrefix = "Hang_Drum";
    /**
     * Tuning value read from preferences (default 100) and written when the seek bar is released.
     * The bar is limited to 50..200 in bindViews.
     */
    public static int pitch;
    InterstitialAd interstitialAd;
    MainActivity mainActivity;
    private CustomView customView;
    /**
     * Starts true but is always reassigned in loadPreferences. Below Android 10 it is forced to
     * false, so recording goes straight through serviceController.
     */
    boolean useRecordingService = true;
    ImageButton recordButton;
    ImageButton myRecordButton;
    ImageButton playButton;
    ImageButton recordSettingButton;
    ImageButton infoButton;
    private Button knuckButton;
    private Button nipEdgeButton;
    private Button nipMidButton;
    private Button slapButton;
    private Button[] noteButtons;
    
    ImageButton buyProButton;
    
    /**
     * Read in loadPreferences (default 4) and passed unchanged to the custom view with every note
     * set.
     */
    private int animationKey;

    private RecordingController serviceController;

    private SharedPreferences prefs;

    /**
     * Index of the current note set, restored from "hang_musicKey" with a default of 2 (nip edge).
     */
    private int musicKey;


    /**
     * One group per note set. Index 0 is knuck, 1 is nip mid, 2 is nip edge and 3 is slap,
     * matching the keys stored by control_click.
     */
    final int groupCount = 4;
    /**
     * soundIds[i] holds the SoundPool load ids for group i, in resource array order.
     * soundStreams[i] holds one null slot per array entry for the view to fill with stream ids.
     */
    private ArrayList<Integer>[] soundIds = new ArrayList[groupCount];
    private ArrayList<Integer>[] soundStreams = new ArrayList[groupCount];
    private SoundPool[] soundPools = new SoundPool[groupCount];


    private CustomSeekBar pitchSeekBar;
    private TextView pitchText;

    Handler uiHandler = new Handler(Looper.getMainLooper());


    private Billing billing = null;
    private ProStatus proStatus;

    /**
     * Tracks whether a recording is running. toggleRecording, resetRecordingUi and the exit dialog
     * all write it.
     */
    boolean recording = false;
    boolean playing = false;
    MediaPlayer mediaPlayer = null;
    /**
     * Set by the listener's onStartRecordingSuccess, so play always targets the most recently
     * started take. It stays null until a recording starts.
     */
    String playbackPath = null;
    /**
     * Set right after an interstitial is shown and cleared on the next call that does not show
     * one. Two consecutive calls never both show an ad.
     */
    boolean adShownRecently = false;

    /**
     * Created on the main thread in onCreate and passed to Billing, which can post to it later. It
     * looks up the banner through mainActivity, which onCreate assigns.
     */
    class AdHideHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // message 1 from the billing flow hides the banner ad
            if (message.what == 1) {
                AdView adView = mainActivity.findViewById(R.id.adView);
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Builds a title-less dialog from the pro layout. Buy starts the "hang_drum_virtual_pro"
     * purchase and dismisses; Cancel just cancels.
     */
    void showProDialog(Activity activity, String message) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = activity.getLayoutInflater().inflate(R.layout.dialog_pro_version, null, false);

        dialog.setContentView(view);
        dialog.show();

        View layout = dialog.findViewById(R.id.bg);
        final ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        // Width is changed only after show(), once the content view has layout params. It uses 80%
        // of the screen width, so a 1080 px wide display gives 864 px.
        layoutParams.width = (int) ((Resources.getSystem().getDisplayMetrics().widthPixels) * 0.8);

        // A null or empty message keeps the body text defined in the layout.
        if (message != null && !message.isEmpty()) {
            TextView body = view.findViewById(R.id.textViewBody);
            body.setText(message);
        }

        view.findViewById(R.id.buy).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                billing.purchase(MainActivity.this, "hang_drum_virtual_pro");

                dialog.dismiss();
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
    }

    /**
     * Sends the stop action as a start command to RecordingService. The same service gets the
     * start action from onStartRecording.
     */
    void stopRecordingService() {
        Intent serviceIntent = new Intent(getApplicationContext(), RecordingService.class);
        serviceIntent.setAction("ACTION_STOP_RECORDING_SERVICE");
        startService(serviceIntent);
    }

    /**
     * The start and stop callbacks start or stop RecordingService, and onStartRecordingSuccess
     * keeps the take's path for playback. All other events are ignored here.
     */
    RecordingListener recordingListener = new RecordingListener() {
        @Override
        public void onStartRecording() {
            Intent serviceIntent = new Intent(getApplicationContext(), RecordingService.class);
            serviceIntent.setAction("ACTION_START_RECORDING_SERVICE");
            startService(serviceIntent);
        }

        @Override
        public void onEncoderError() {

        }

        @Override
        public void onUpdatePartial(int[] amplitudes, long startMs, long endMs) {

        }

        @Override
        public void onActionPause() {

        }

        @Override
        public void onTick(long duration, int amplitude) {

        }

        @Override
        public void onClipReady(AudioClip clip, long sourceStartMs) {

        }

        @Override
        public void onRecordProgress(long duration, int amplitude) {

        }

        @Override
        public void onChangeEnableMaxDuration(boolean isEnable) {

        }

        @Override
        public void onRestartRecording() {

        }

        @Override
        public void onCompleteRecord() {

        }

        @Override
        public void onResetCompleted() {

        }

        @Override
        public void onResumeRecord() {

        }

        @Override
        public void onStartObserverAmplitude() {

        }

        @Override
        public void onStopObserverAmplitude() {

        }

        @Override
        public void onSampleRateChanged(int sampleRate) {

        }

        @Override
        public void onStartRecordingSuccess(String path) {
            playbackPath = path;
        }

        @Override
        public void onRecordEncoded(long duration, File file, boolean success) {

        }

        @Override
        public void onRecordCompleted() {

        }

        @Override
        public void onChangedPath(String recordPath) {

        }

        @Override
        public void onActionStop() {
            stopRecordingService();
        }

        @Override
        public void onChangeEnableSilentSkip(boolean isEnable) {

        }

        @Override
        public void onChangedStatus(RecordingState recordingState) {

        }

        @Override
        public void onChangedFileName(String fileName) {

        }

        @Override
        public void onLimitMaxDuration() {

        }

        @Override
        public void onUpdateAmplitude(int amplitude) {

        }

        @Override
        public void onError(String message) {

        }

        @Override
        public void onRecordCanceled() {

        }

        @Override
        public void onSilenceDataAvailable() {

        }

        @Override
        public void onRecordingAdded(Recording record) {

        }

        @Override
        public void onChangedAmplitude(int amplitude) {

        }

        @Override
        public void onRecordingUpdated(Recording record) {

        }

        @Override
        public void onRecordingRenamed(String name) {

        }

        @Override
        public void onRecordingRemoved(Recording record) {

        }

        @Override
        public void onRecordingsChanged(List<Recording> records) {

        }

        @Override
        public void onShowMessage(String message) {

        }

        @Override
        public void onAudioDataAvailable() {

        }

        @Override
        public void onErrorDetected() {

        }

        @Override
        public void onPlaybackStarted() {

        }

        @Override
        public void onPlaybackStopped() {

        }
    };



    /**
     * Runs as the positive action of the dialog from checkStoragePermission. The result comes back
     * to onRequestPermissionsResult under code 404.
     */
    private void requestStoragePermission(View view) {
        // Request storage permissions
        final String[] permissions = new String[]
                {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                };
        requestPermissions(permissions, 404);
    }



    /**
     * mediaPlayer must be non-null here, and every caller either creates it first or checks it.
     * Setting it to null lets onPause tell that nothing is loaded.
     */
    private void stopPlayback() {
        playing = false;
        mediaPlayer.release();
        mediaPlayer = null;

    }

    /**
     * Results arrive asynchronously. A failed load leaves interstitialAd null, so
     * maybeShowInterstitial skips showing until a later load succeeds.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAdLoadCallback inAdLoadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                super.onAdLoaded(ad);
                interstitialAd = ad;
            }
        };
        InterstitialAd.load(this, getString(R.string.ads_interestial_id), adRequest, inAdLoadCallback);
    }

    /**
     * Applies the saved sound set to the view first, then highlights its button. Any key other
     * than 0..2 falls to the slap button, which matches the default of 3 in control_click.
     */
    private void restoreSelectedNote() {
        musicKey = prefs.getInt("hang_musicKey", 2);
        applyNoteSet(musicKey);
        Button selectedButton = slapButton;
        switch (musicKey) {
            case 0:
                selectedButton = knuckButton;
                break;
            case 1:
                selectedButton = nipMidButton;
                break;
            case 2:
                selectedButton = nipEdgeButton;
                break;
        }
        selectedButton.setBackgroundResource(R.drawable.button_orange);
    }

    /**
     * Hands the view the animation key plus the ids, stream slots and pool of one group. set must
     * be 0..3, or the array access throws.
     */
    private void applyNoteSet(int set) {
        customView.setAnimationKey(animationKey)
                .setStreamIds(soundStreams[set])
                .setSoundIds(soundIds[set]).setSoundPool(soundPools[set]);
    }


    /**
     * Runs only after all permission checks pass. Starting switches the UI to recording mode;
     * stopping restores it before the recorder is stopped.
     */
    private void toggleRecording() {
        if (!recording) {
            if (useRecordingService) {
                // recording takes whatever value startedRecording holds once beginRecording
                // returns, rather than a fixed true.
                startedRecording = true;
                beginRecording();
                recording = startedRecording;
            } else {
                serviceController.startRecording(getApplicationContext());
                recording = true;
            }
            showRecordingUi();

        } else {

            resetRecordingUi();
            if (useRecordingService) {
                startedRecording = false;
                endRecording();
            } else {
                serviceController.stopRecording(false);
            }
            recording = false;
        }
    }

    /**
     * Only Android 13 and later need the runtime notification permission. On a request the method
     * returns false, and the flow resumes in onRequestPermissionsResult with code 309.
     */
    private boolean checkNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                final String[] permissions = new String[]
                        {
                                Manifest.permission.POST_NOTIFICATIONS,
                        };
                requestPermissions(permissions, 309);
                return false;
            }
        }
        return true;
    }
    /**
     * Requests microphone access with code 303 when it is missing. The caller's chain stops until
     * the result callback restarts it.
     */
    private boolean checkRecordPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                final String[] permissions = new String[]
                        {
                                Manifest.permission.RECORD_AUDIO,
                        };
                requestPermissions(permissions, 303);
                return false;
            }
        }
        return true;
    }

    /**
     * Checks only when the controller says storage is needed and the runtime model applies.
     * Instead of requesting directly, it shows a warning dialog whose action makes the request.
     */
    private boolean checkStoragePermission() {
        if (serviceController.needsStoragePermission()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    MainThread.showDialog(this,
                            R.string.warning,
                            R.string.need_write_permission,
                            v -> requestStoragePermission(v),
                            null);
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Depends on bindViews and initSounds having run, since restoreSelectedNote uses the seek bar,
     * the custom view and the sound pools.
     */
    private void loadPreferences() {
        SharedPreferences preferences = getSharedPreferences("HangDrumPreferences", Context.MODE_PRIVATE);

        animationKey = preferences.getInt("hang_animationKey", 4);

        restoreSelectedNote();


        pitch = preferences.getInt("hang_pitch_key", 100);
        // Shows the saved tuning both on the bar and in the label. For example, 100 is formatted
        // with the tunning_rate string.
        pitchSeekBar.setCurrentProgress(pitch);
        pitchText.setText(getString(R.string.tunning_rate, pitch));

        PlaybackPreferences playbackPreferences = BaseApplication.getComponent().getPlaybackPreferences();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            useRecordingService = playbackPreferences.isRecordingServiceEnabled();
        }
        else {
            useRecordingService = false;
        }

    }


    /**
     * nextInt(3) + 1 gives 1, 2 or 3, and only 3 passes the % 3 test, so each eligible call has a
     * one-in-three chance. After a show, the next load is requested at once.
     */
    public void maybeShowInterstitial() {
        if (!proStatus.isPro()) {
            // show an interstitial ad now and then
            Random random = new Random();
            int roll = random.nextInt(3) + 1;
            if (!adShownRecently && roll % 3 == 0) {
                if (interstitialAd != null) {
                    interstitialAd.show(this);
                    loadInterstitialAd();
                    adShownRecently = true;
                }
            } else {
                // Runs when the roll misses or an ad was just shown. If the roll hits but no ad is
                // loaded, the flag is left as it was.
                adShownRecently = false;
            }
        }
    }

    /**
     * For users without the pro unlock, the slap and nip edge buttons open the pro dialog and
     * change nothing.
     */
    public void control_click(View view) {
        if (!ProStatus.getInstance(MainActivity.this).isProUnlocked()) {
            final int vid = view.getId();
            if (vid == R.id.button_slap ||
                    vid == R.id.button_nipedge) {
                showProDialog(MainActivity.this, null);
                return;
            }
        }
        // Resets every note button to blue, then marks the pressed one orange, so only one
        // selection is highlighted.
        for (Button button : noteButtons) {
            button.setBackgroundResource(R.drawable.button_blue);
        }

        view.setBackgroundResource(R.drawable.button_orange);

        for (Button button : noteButtons) {
            if (button == view) {
                button.setBackgroundResource(R.drawable.button_orange);
                break;
            }
        }

        Editor editor = prefs.edit();
        int musicKey;

        // Maps the pressed button to its group index. Anything that is not knuck, nip mid or nip
        // edge counts as slap (3). The key is saved before the view switches to that set.
        switch (view.getId()) {
            case R.id.button_knuck: musicKey = 0; break;
            case R.id.button_nipmid: musicKey = 1; break;
            case R.id.button_nipedge: musicKey = 2; break;
            default: musicKey = 3; break;
        }

        editor.putInt("hang_musicKey", musicKey);
        editor.apply();

        applyNoteSet(musicKey);
    }

    @Override
    public void onClick(View view) {

        if (view == recordButton) {
            // The checks run in the order record, storage, notification and stop at the first one
            // that is missing. Each one requests what it lacks, and onRequestPermissionsResult
            // resumes the chain.
            if (checkRecordPermission() && checkStoragePermission() && checkNotificationPermission()) {
                toggleRecording();
            }
        } else if (view == myRecordButton) {
            Intent recordsIntent = RecordsActivity.getStartIntent(getApplicationContext());
            startActivity(recordsIntent);
            maybeShowInterstitial();

        } else if (view == playButton) {

            // Play is enabled only by resetRecordingUi, so playbackPath normally holds a finished
            // take by this point. Record is disabled so that playback and recording never overlap.
            if (!playing) {
                recordButton.setEnabled(false);
                recordButton.setBackgroundResource(R.drawable.record_disable);

                playButton.setBackgroundResource(R.drawable.stop);


                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(playbackPath);
                    // prepare() runs synchronously. On an I/O failure the player is released and
                    // both buttons are restored before a toast shows the error.
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    stopPlayback();
                    recordButton.setEnabled(true);
                    recordButton.setBackgroundResource(R.drawable.record);
                    playButton.setBackgroundResource(R.drawable.play);
                    Toast.makeText(getApplicationContext(), "Unexpected exception: " + e.toString(), Toast.LENGTH_SHORT).show();
                    return;
                }

                mediaPlayer.start();

                playing = true;

                // At the natural end of playback, the buttons are restored and the player is
                // released. The field is left non-null, so onPause will call stopPlayback on it.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playButton.setBackgroundResource(R.drawable.play);
                        mediaPlayer.release();

                        playing = false;
                        recordButton.setEnabled(true);
                        recordButton.setBackgroundResource(R.drawable.record);

                        Toast.makeText(getApplicationContext(), "Completed play!", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                // A second tap while playing stops early and restores the record and play buttons.
                recordButton.setEnabled(true);
                recordButton.setBackgroundResource(R.drawable.record);
                playButton.setBackgroundResource(R.drawable.play);
                stopPlayback();

                Toast.makeText(getApplicationContext(), "Stop playing!", Toast.LENGTH_SHORT).show();
            }

        } else if (view == recordSettingButton) {

            Intent settingIntent = SettingsActivity.getStartIntent(getApplicationContext());
            startActivity(settingIntent);

            maybeShowInterstitial();

        } else if (view == infoButton) {
            // Builds the info menu each time it is tapped. Every recognised item returns true to
            // consume the click, and unknown ids return false.
            PopupMenu popupMenu = new PopupMenu(this, view);
            popupMenu.getMenuInflater().inflate(R.menu.main_menu, popupMenu.getMenu());

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    if (item.getItemId() == R.id.itemMoreApp) {
                        MoreAppsHelper.open(mainActivity);
                        return true;
                    }
                    if (item.getItemId() == R.id.itemRateApp) {
                        RateAppHelper.open(mainActivity);
                        return true;
                    }
                    if (item.getItemId() == R.id.itemShareApp) {
                        ShareAppHelper.open(mainActivity);
                        return true;
                    }
                    if (item.getItemId() == R.id.itemProVersion) {
                        billing.purchase(mainActivity, "hang_drum_virtual_pro");
                        return true;
                    }
                    if (item.getItemId() == R.id.itemPrivacyPolicy) {
                        PrivacyPolicyHelper.open(mainActivity);
                        return true;
                    }

                    return false;
                }
            });

            popupMenu.show();
        } else if (view == buyProButton) {
            showProDialog(this, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // prefs must be assigned before loadPreferences, because restoreSelectedNote reads it.
        prefs = getSharedPreferences("HangDrumPreferences", Context.MODE_PRIVATE);

        AdHideHandler adHandler = new AdHideHandler();
        billing = new Billing(adHandler);
        billing.init(this);

        proStatus = ProStatus.getInstance(getApplicationContext());
        // Test device ids are registered with the ads SDK only for non-pro users, since pro users
        // load no ads.
        if (!proStatus.isPro()) {
            List<String> testDeviceIds = Arrays.asList(
                    getString(R.string.test_device_id),
                    getString(R.string.test_device_id2),
                    "YOUR_TEST_DEVICE_ID");
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);
        }

        bindViews();

        initSounds();

        loadPreferences();


        AdView adView = findViewById(R.id.adView);
        if (proStatus.isPro()) {
            adView.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            loadInterstitialAd();
        }

        // Play stays disabled until a recording has stopped and resetRecordingUi enables it.
        playButton.setEnabled(false);

        recordButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        myRecordButton.setOnClickListener(this);
        recordSettingButton.setOnClickListener(this);

        infoButton.setOnClickListener(this);

        buyProButton.setOnClickListener(this);

        // Assigned at the end of onCreate. onStart, which runs after onCreate, depends on it being
        // set.
        serviceController = BaseApplication.getComponent().getRecordingController();
        mainActivity = this;
    }

    /**
     * Leaving the screen always releases any loaded player. If audio was still playing, the record
     * and play buttons are first restored.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (mediaPlayer != null) {
            if (playing) {
                recordButton.setEnabled(true);
                recordButton.setBackgroundResource(R.drawable.record);
                playButton.setBackgroundResource(R.drawable.play);
            }
            stopPlayback();

        }

    }

    /**
     * Frees all four pools. The null check covers a pool that was never created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (SoundPool soundPool : soundPools) {
            if (soundPool != null) {
                soundPool.release();
            }
        }
    }


    /**
     * Each code resumes the permission chain after its own grant and re-checks only the remaining
     * permissions, so recording starts once every check passes. A denial ends the flow silently.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 303
                && grantResults.length > 0) {
            boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if (granted) {
                if (checkStoragePermission() && checkNotificationPermission()) {
                    toggleRecording();
                }
            }
        } else if (requestCode == 309
                && grantResults.length > 0) {
            boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                if (checkNotificationPermission()) {
                    toggleRecording();
                }
            }
        } else if (requestCode == 404
                && grantResults.length > 0) {
            // Storage code 404 requests two permissions, and both must be granted.
            boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED;

            if (granted) {
                if (checkRecordPermission() && checkNotificationPermission()) {
                    toggleRecording();
                }
            }
        }
    }



    /**
     * Registers the listener before connecting. Binding to the recording service happens only on
     * Android 10 and later, matching where useRecordingService can be true.
     */
    @Override
    protected void onStart() {
        super.onStart();

        serviceController.addListener(recordingListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            serviceController.bindRecordingService(getApplicationContext());
        }
        serviceController.refreshState();
        serviceController.loadRecordings(BaseApplication.getComponent().getRecordingList());
        serviceController.connect(getApplicationContext());
        serviceController.resume();
    }


    /**
     * Unbinds on stop, paired with the bind in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (serviceController != null) {
            serviceController.unbind();
        }
    }



    /**
     * Disables play, my records and settings while recording and switches the record button to its
     * stop image. It does nothing if views have not been bound yet.
     */
    public void showRecordingUi() {
        if (recordButton == null) {
            return;
        }

        playButton.setEnabled(false);
        playButton.setBackgroundResource(R.drawable.play_disable);

        myRecordButton.setEnabled(false);
        myRecordButton.setBackgroundResource(R.drawable.my_record_disable);

        recordButton.setBackgroundResource(R.drawable.stop_record);
        recordSettingButton.setEnabled(false);

        recordSettingButton.setBackgroundResource(R.drawable.settingrecord_disable);
    }

    /**
     * Also clears recording, so callers of this override see the not-recording state. Play becomes
     * enabled from this point on.
     */
    @Override
    public void resetRecordingUi() {

        if (recordButton == null) {
            return;
        }

        recording = false;

        recordButton.setBackgroundResource(R.drawable.record);


        playButton.setEnabled(true);
        playButton.setBackgroundResource(R.drawable.play);

        myRecordButton.setEnabled(true);
        myRecordButton.setBackgroundResource(R.drawable.my_record);

        recordSettingButton.setEnabled(true);
        recordSettingButton.setBackgroundResource(R.drawable.settingrecord);

    }

    /**
     * Volume keys control the music stream. Each group gets its own pool with up to 9 simultaneous
     * streams.
     */
    public void initSounds() {

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        for (int i = 0; i < groupCount; i++) {
            soundPools[i] = new SoundPool(9, AudioManager.STREAM_MUSIC, 0);
        }

        final int[] ids = new int[]{
                R.array.notes_knuck, R.array.notes_nip_mid,
                R.array.notes_nip_edge, R.array.notes_slap
        };

        for (int i = 0; i < groupCount; i++) {
            soundIds[i] = new ArrayList<>();
            soundStreams[i] = new ArrayList<>();

            final TypedArray arr = getResources().obtainTypedArray(ids[i]);
            // A missing resource id (-1) is skipped for loading, but it still gets a null stream
            // slot. soundStreams[i] always matches the array length, while soundIds[i] can be
            // shorter.
            for (int id = 0; id < arr.length(); id++) {
                int rawId = arr.getResourceId(id, -1);
                if (rawId != -1) {
                    soundIds[i].add(soundPools[i].load(getApplicationContext(), rawId, 1));
                }
                soundStreams[i].add(null);
            }
            arr.recycle();
        }
    }

    public void bindViews() {
        customView = findViewById(R.id.customView);
        recordButton = findViewById(R.id.btnRecord);
        myRecordButton = findViewById(R.id.btnMyRecord);
        playButton = findViewById(R.id.btnPlay);
        recordSettingButton = findViewById(R.id.btnRecordSetting);
        infoButton = findViewById(R.id.btnInfos);
        buyProButton = findViewById(R.id.buy_pro_version);
        knuckButton = findViewById(R.id.button_knuck);
        nipEdgeButton = findViewById(R.id.button_nipedge);
        nipMidButton = findViewById(R.id.button_nipmid);
        slapButton = findViewById(R.id.button_slap);
        // The order here is knuck, nip edge, nip mid, slap. It is used only for highlighting, not
        // as the musicKey index.
        noteButtons = new Button[]{
                knuckButton, nipEdgeButton, nipMidButton, slapButton
        };
        pitchText = findViewById(R.id.tvSize);
        pitchSeekBar = findViewById(R.id.sbSize);
        // Limits the tuning to 50..200.
        pitchSeekBar.setMinProgress(50);
        pitchSeekBar.setMaxProgress(200);
        pitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                pitch = pitchSeekBar.getValueProgress();

                Editor editor = getSharedPreferences("HangDrumPreferences", Context.MODE_PRIVATE).edit();
                editor.putInt("hang_pitch_key", pitch);
                editor.apply();


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                pitchText.setText(getString(R.string.tunning_rate, pitchSeekBar.convertProgress(progress)));

            }
        });
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {

        }

        return false;
    }

    /**
     * Exit needs confirmation. If recording, it is stopped through whichever path started it
     * before the activity finishes.
     */
    @Override
    public void onBackPressed() {
        MainThread.showConfirmDialog(this,
                R.drawable.ic_check_36,
                "Do you want to exit?",
                "Exit also stop current record audio(if is recording)",
                new OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                if (recording) {

                    if (useRecordingService) {
                        endRecording();
                        startedRecording = false;
                    }
                    else {
                        serviceController.stopRecording(true);
                    }


                    recording = false;

                }
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
