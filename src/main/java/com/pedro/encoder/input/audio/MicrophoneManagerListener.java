/*
 * Callback interface that hands over a ByteBuffer together with the count of valid bytes in it.
 */
package com.pedro.encoder.input.audio;

import java.nio.ByteBuffer;

public interface MicrophoneManagerListener {
  void write(ByteBuffer buffer, int size);
}
