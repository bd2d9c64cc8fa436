/*
 * Draws a drum face with one circle per sound id, and plays a note through the SoundPool when a
 * finger lands in its circle. Callers set the sound ids, a stream id list of the same size and the
 * pool before touches arrive. Each hit stores the new stream id in that list, highlights the note
 * and clears the highlight 150 ms later.
 */
package com.studio.ptd.hangdrumvirtual;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The drum: one note area per sound of the current set, the first in the middle and the others
 * on a ring around it. A touch on a note plays it at rate MainActivity.pitch / 100.
 */
public class CustomView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int animationKey;
    /**
     * play fills this with the stream id of each note's last hit, so it must be at least as long
     * as soundIds.
     */
    private ArrayList<Integer> streamIds;
    private ArrayList<Integer> soundIds;
    private SoundPool soundPool;
    private int hitNote = -1;
    private final Runnable clearHit = () -> {
        hitNote = -1;
        invalidate();
    };

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomView setAnimationKey(int animationKey) {
        this.animationKey = animationKey;
        return this;
    }

    public CustomView setStreamIds(ArrayList<Integer> streamIds) {
        this.streamIds = streamIds;
        return this;
    }

    public CustomView setSoundIds(ArrayList<Integer> soundIds) {
        this.soundIds = soundIds;
        invalidate();
        return this;
    }

    public void setSoundPool(SoundPool soundPool) {
        this.soundPool = soundPool;
    }

    private int noteCount() {
        return soundIds == null ? 0 : soundIds.size();
    }

    private float size() {
        // Half the shorter side; every radius and distance is a fraction of it.
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    /** Centre x, y and radius of note i. */
    private float[] note(int i) {
        float size = size(), x = getWidth() / 2f, y = getHeight() / 2f;
        if (i == 0) return new float[]{x, y, size * 0.3f};
        // Ring notes are spaced evenly, going clockwise from the top. For example, in an 800 by
        // 600 view with 9 notes, size is 300, note 1 sits at 400, 96 with radius 60, and each
        // following note is 45 degrees further on.
        double angle = 2 * Math.PI * (i - 1) / (noteCount() - 1) - Math.PI / 2;
        return new float[]{x + (float) Math.cos(angle) * size * 0.68f,
                y + (float) Math.sin(angle) * size * 0.68f, size * 0.2f};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.rgb(90, 70, 50));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size() * 0.95f, paint);
        for (int i = 0; i < noteCount(); i++) {
            float[] n = note(i);
            paint.setColor(i == hitNote ? Color.rgb(255, 210, 80) : Color.rgb(160, 130, 90));
            canvas.drawCircle(n[0], n[1], n[2], paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            // The action index picks the finger that just went down, so a second finger can play
            // while the first is held; the first matching note wins.
            int index = event.getActionIndex();
            for (int i = 0; i < noteCount(); i++) {
                float[] n = note(i);
                if (Math.hypot(event.getX(index) - n[0], event.getY(index) - n[1]) <= n[2]) {
                    play(i);
                    break;
                }
            }
        }
        // Returns true for every event so the view keeps receiving the gesture.
        return true;
    }

    private void play(int i) {
        // Rate is pitch / 100, so pitch 100 plays at normal speed and 200 at double speed.
        streamIds.set(i, soundPool.play(soundIds.get(i), 1f, 1f, 1, 0, MainActivity.pitch / 100f));
        hitNote = i;
        invalidate();
        // Removing the pending clear first restarts the 150 ms timer on every hit.
        removeCallbacks(clearHit);
        postDelayed(clearHit, 150);
    }
}
