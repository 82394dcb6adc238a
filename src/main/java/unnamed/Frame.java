package unnamed;

import com.neovisionaries.ws.client.WebSocketFrame;

/**
 * A WebSocket frame: the library's frame under the accessor names FrameWriter calls.
 */
public class Frame extends WebSocketFrame {

    /**
     * Each accessor only forwards to the library getter under an is-style name.
     */
    public boolean isFin() {
        return getFin();
    }

    public boolean isRsv1() {
        return getRsv1();
    }

    public boolean isRsv2() {
        return getRsv2();
    }

    public boolean isRsv3() {
        return getRsv3();
    }
}
