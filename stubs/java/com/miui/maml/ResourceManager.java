/*
 * Stand-in for the animation-markup library's ResourceManager, which caches the resources markup
 * content loads. The stand-in caches nothing, so clearing has nothing to drop.
 */
package com.miui.maml;

public class ResourceManager {

    public static void clear() {
    }
}
