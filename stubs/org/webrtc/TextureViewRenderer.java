// Stand-in for the WebRTC TextureViewRenderer that anyRTC's live player draws into (not served by
// any registry). Video decoding and drawing are not rebuilt: it is the TextureView that
// io.anyrtc.live.internal.ArLivePlayerImpl is given as its view.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class TextureViewRenderer extends TextureView {
    public TextureViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
