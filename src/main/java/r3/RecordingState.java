/*
 * The two states RecordingController reports through onChangedStatus.
 */
package r3;

public enum RecordingState { IDLE, RECORDING }
