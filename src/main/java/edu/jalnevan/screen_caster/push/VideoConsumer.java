/*
 * Contract for a video sink given dimensions at start, byte frames with a format code, a stop call
 * and an EasyMuxer.
 */
package edu.jalnevan.screen_caster.push;

import edu.jalnevan.screen_caster.muxer.EasyMuxer;

/*
* 接受视频数据
* */
public interface VideoConsumer {
    int onVideo(byte[] data, int format);
    void onVideoStart(int width, int height);
    void onVideoStop();

    void setMuxer(EasyMuxer muxer);
}
