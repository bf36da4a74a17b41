// Stand-in replacement for the part of the streaming library (com.pedro.*) that is missing from
// this tree: written from its callers, with only the members they use.
package com.pedro.encoder;

/**
 * A piece of 16-bit PCM audio: size bytes of buffer, starting at offset.
 */
public class Frame {

  private final byte[] buffer;
  private final int offset;
  private final int size;

  public Frame(byte[] buffer, int offset, int size) {
    this.buffer = buffer;
    this.offset = offset;
    this.size = size;
  }

  public byte[] getBuffer() {
    return buffer;
  }

  public int getOffset() {
    return offset;
  }

  public int getSize() {
    return size;
  }
}
