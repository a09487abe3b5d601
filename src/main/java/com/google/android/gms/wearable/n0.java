package com.google.android.gms.wearable;

import com.google.android.gms.common.data.DataHolder;

/**
 * Runnable that wraps the holder in a k and hands it to the listener.
 */
final class n0 implements Runnable {
    private final a0.d_2 listener;
    private final DataHolder dataHolder;

    n0(a0.d_2 listener, DataHolder dataHolder) {
        this.listener = listener;
        this.dataHolder = dataHolder;
    }

    @Override
    public final void run() {
        k buffer = new k(this.dataHolder);
        try {
            // Hands the events to the listener's enclosing instance
            this.listener.this$0.a(buffer);
        } finally {
            // Runs in finally, so the buffer is released even if the listener throws.
            buffer.release();
        }
    }
}
