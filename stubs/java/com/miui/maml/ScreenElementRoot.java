/*
 * Stand-in for the animation-markup library's ScreenElementRoot: the root of a parsed markup tree
 * that runs its commands. With no markup engine here it takes the commands and does nothing.
 */
package com.miui.maml;

public class ScreenElementRoot {

    public void onCommand(String command) {
    }
}
