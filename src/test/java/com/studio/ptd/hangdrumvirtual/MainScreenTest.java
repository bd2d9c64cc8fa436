/*
 * Drives the drum screen: touches on CustomView play notes from one of the activity's SoundPools,
 * set buttons choose the pool, the tuning bar sets the rate, and back asks before finishing.
 * played reads the private soundPools array by reflection and gathers the shadow playbacks of all
 * nine note resources, so a test can count what one pool played.
 */
package com.studio.ptd.hangdrumvirtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends AppTest {
    private static final int[] NOTES = {R.raw.note1, R.raw.note2, R.raw.note3, R.raw.note4,
            R.raw.note5, R.raw.note6, R.raw.note7, R.raw.note8, R.raw.note9};

    private static List<ShadowSoundPool.Playback> played(MainActivity activity, int set) {
        SoundPool pool = ReflectionHelpers.<SoundPool[]>getField(activity, "soundPools")[set];
        List<ShadowSoundPool.Playback> all = new ArrayList<>();
        for (int note : NOTES) all.addAll(shadowOf(pool).getResourcePlaybacks(note));
        return all;
    }

    /** Touches the centre note, then with a second finger the note above it. */
    private static void playTwoNotes(MainActivity activity) {
        CustomView drum = activity.findViewById(R.id.customView);
        float x = drum.getWidth() / 2f, y = drum.getHeight() / 2f;
        // Half the shorter side times 0.68 above centre; in a 1000 × 800 view the second finger
        // lands at (500, 128).
        float above = y - Math.min(drum.getWidth(), drum.getHeight()) / 2f * 0.68f;
        touch(drum, MotionEvent.ACTION_DOWN, x, y);
        // Pointer index 1 is shifted into the action, so the second finger goes down while the
        // first stays at the centre.
        touch(drum, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x, above);
    }

    @Test
    public void touchesPlayTheirNotesAtTheTuningRate() {
        MainActivity activity = start();
        playTwoNotes(activity);
        // A touch at (1, 1) plays nothing, since the count below stays 2.
        touch(activity.findViewById(R.id.customView), MotionEvent.ACTION_DOWN, 1, 1);

        // Pool 2 is the one used before any set is chosen.
        List<ShadowSoundPool.Playback> played = played(activity, 2);
        assertEquals(2, played.size());
        assertNotEquals(played.get(0).soundId, played.get(1).soundId);
        // Rate 1 is the tuning before the bar moves.
        assertEquals(1f, played.get(0).rate, 0.001f);
        assertEquals(1, shadowOf(ReflectionHelpers.<SoundPool[]>getField(activity, "soundPools")[2])
                .getResourcePlaybacks(R.raw.note2).size());
    }

    @Test
    public void aChosenSetPlaysFromItsPoolAndSurvivesARestart() {
        MainActivity activity = start();
        // Choosing this set moves playback to pool 0 and makes its button orange while the other
        // stays blue.
        click(activity.findViewById(R.id.button_knuck));
        playTwoNotes(activity);
        assertEquals(2, played(activity, 0).size());
        assertTrue(played(activity, 2).isEmpty());
        assertEquals(R.drawable.button_orange,
                shadowOf(activity.findViewById(R.id.button_knuck).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.button_blue,
                shadowOf(activity.findViewById(R.id.button_nipedge).getBackground()).getCreatedFromResId());

        // A fresh activity still plays from pool 0, so the choice was saved.
        MainActivity again = start();
        playTwoNotes(again);
        assertEquals(2, played(again, 0).size());
    }

    @Test
    public void theTuningBarSetsLabelSavedValueAndRate() {
        MainActivity activity = start();
        SeekBar bar = activity.findViewById(R.id.sbSize);
        // Progress 150 is shown as 200 percent.
        bar.setProgress(150);
        assertEquals("Tuning: 200%", ((TextView) activity.findViewById(R.id.tvSize)).getText().toString());
        // The value is saved only when tracking stops, so the listener is called by hand.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(200, app.getSharedPreferences("HangDrumPreferences", Context.MODE_PRIVATE)
                .getInt("hang_pitch_key", 0));
        playTwoNotes(activity);
        // 200 percent plays at rate 2.
        assertEquals(2f, played(activity, 2).get(0).rate, 0.001f);
        assertEquals(150, ((SeekBar) start().findViewById(R.id.sbSize)).getProgress());
    }

    @Test
    public void backAsksBeforeExit() {
        MainActivity activity = start();
        activity.onBackPressed();
        // The negative button keeps the activity open; the positive one then finishes it.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }
}
