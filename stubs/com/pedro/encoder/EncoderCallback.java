// Stand-in replacement for the part of the streaming library (com.pedro.*) that is missing from
// this tree: written from its callers, with only the members they use.
package com.pedro.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Receives what an encoder produces: its output format (with the codec config in csd-0/csd-1),
 * then the encoded frames. Codec config buffers are not passed to onData.
 */
public interface EncoderCallback {

  void onFormat(MediaFormat format);

  void onData(ByteBuffer buffer, MediaCodec.BufferInfo info);
}
