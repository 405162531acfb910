/*
 * Three commands a control bar sends to onControlEvent with a data string.
 */
package com.bd.sdk.opensdk.core.widget.control;

/** Commands a control bar sends to a video controller. */
public enum ControlEvent {
    PAUSE, CONTINUE, CLOSE
}
