/*
 * Mode that adds no operations, so it never accepts a gesture.
 */
package com.miui.fliphome.gesture;

public class GestureModeEmpty extends GestureMode {
}
