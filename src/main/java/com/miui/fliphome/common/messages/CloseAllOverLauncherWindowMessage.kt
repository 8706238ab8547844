/*
 * An empty class that carries no data, so only its type distinguishes it.
 */
package com.miui.fliphome.common.messages

class CloseAllOverLauncherWindowMessage
