// Stand-in for Play services' wearable data events of one change, over the buffer that the host
// delivered.
package com.google.android.gms.wearable;

public class s {
    public final DataEventBuffer buffer;

    public s(DataEventBuffer buffer) {
        this.buffer = buffer;
    }
}
