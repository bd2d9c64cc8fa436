package o3;

/** A piece of recorded audio; no part of the app makes one yet. */
public class AudioClip {
}
