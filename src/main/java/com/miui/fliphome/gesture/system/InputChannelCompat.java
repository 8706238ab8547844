/*
 * Receives input from a channel, batches move events to choreographer frames, and passes each
 * event to a plain listener.
 */
package com.miui.fliphome.gesture.system;

import android.os.Looper;
import android.view.BatchedInputEventReceiver;
import android.view.Choreographer;
import android.view.InputChannel;
import android.view.InputEvent;

public class InputChannelCompat {

    public interface InputEventListener {
        void onInputEvent(InputEvent ev);
    }

    /**
     * Reads an input channel on a looper, batching moves to the choreographer's frames, and hands
     * every event to the listener. Without a channel it receives nothing.
     */
    public static class InputEventReceiver {
        private final BatchedInputEventReceiver mReceiver;

        public InputEventReceiver(InputChannel inputChannel, Looper looper,
                Choreographer choreographer, InputEventListener listener) {
            // A null channel leaves the receiver null, so no events arrive and dispose does
            // nothing.
            mReceiver = inputChannel == null ? null
                    : new BatchedInputEventReceiver(inputChannel, looper, choreographer) {
                        @Override
                        public void onInputEvent(InputEvent event) {
                            try {
                                listener.onInputEvent(event);
                            } finally {
                                // Finishing in finally, always as handled, tells the input
                                // dispatcher the event is done even if the listener throws, so
                                // later events keep arriving.
                                finishInputEvent(event, true);
                            }
                        }
                    };
        }

        public void dispose() {
            if (mReceiver != null) {
                mReceiver.dispose();
            }
        }
    }
}
