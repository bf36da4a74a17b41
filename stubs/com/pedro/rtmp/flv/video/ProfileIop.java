// Stand-in replacement for the part of the streaming library (com.pedro.*) that is missing from
// this tree: written from its callers, with only the members they use.
package com.pedro.rtmp.flv.video;

/**
 * H.264 profile compatibility choice. Only the type is used here: nothing sets it.
 */
public enum ProfileIop {
  BASELINE, CONSTRAINED
}
