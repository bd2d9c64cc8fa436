/*
 * Holds the screen state codes; their values must match the order of the view_states string array.
 */
package core;

/** States the recordings screen shows; each is an index into the string array view_states. */
public class ViewStates {
    public static final int FILE_EXISTS = 0;
    public static final int ERROR = 1;
    public static final int RECORD_REMOVED = 2;
    public static final int DELETE_FINISHED = 3;
}
