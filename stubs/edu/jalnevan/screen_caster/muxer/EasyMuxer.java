/*
 * Stand-in for the muxer that would pack encoded screen video into a file or stream. The
 * EncodePusher stand-in encodes nothing, so there is nothing to mux.
 */
package edu.jalnevan.screen_caster.muxer;

public class EasyMuxer {
}
