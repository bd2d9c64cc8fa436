/*
 * Maps only FILE_EXISTS errors to a state of their own; every other kind shows the ERROR state.
 */
package errors;

import core.ViewStates;

public class ErrorMapper {
    /** The view state that tells each kind of error. */
    public static int map(PlaybackError error) {
        return error.getKind() == PlaybackError.Kind.FILE_EXISTS ? ViewStates.FILE_EXISTS : ViewStates.ERROR;
    }
}
