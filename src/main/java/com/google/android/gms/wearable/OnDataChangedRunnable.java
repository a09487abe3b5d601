package com.google.android.gms.wearable;

import com.google.android.gms.common.data.DataHolder;

/**
 * Runnable that wraps the holder in a DataEventBuffer and hands it to the listener.
 */
final class OnDataChangedRunnable implements Runnable {
    private final WearableListenerService.ListenerBinder listener;
    private final DataHolder dataHolder;

    OnDataChangedRunnable(WearableListenerService.ListenerBinder listener, DataHolder dataHolder) {
        this.listener = listener;
        this.dataHolder = dataHolder;
    }

    @Override
    public final void run() {
        DataEventBuffer buffer = new DataEventBuffer(this.dataHolder);
        try {
            // Hands the events to the listener's enclosing instance
            this.listener.service.onDataChanged(buffer);
        } finally {
            // Runs in finally, so the buffer is released even if the listener throws.
            buffer.release();
        }
    }
}
