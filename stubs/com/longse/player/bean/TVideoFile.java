// Stand-in for the maker's player library (com.longse.player), which no registry serves; no video is decoded.
package com.longse.player.bean;

/**
 * A recorded file on a device, as listed for playback. The stand-in plays no recordings, so this
 * is a type only.
 */
public class TVideoFile {
}
