// Stand-in replacement for the part of the streaming library (com.pedro.*) that is missing from
// this tree: written from its callers, with only the members they use.
package com.pedro.encoder.input.audio;

import com.pedro.encoder.Frame;

/**
 * Receives the PCM frames a microphone manager hands on.
 */
public interface GetMicrophoneData {

  void inputPCMData(Frame frame);
}
