package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Default encoder of WebSocket frames in a network-order sequence (i.e., big-endian).
 */
class FrameWriter extends FilterOutputStream
{
    /**
     * Creates a writer that serializes Frames into an output stream.
     *
     * @param out The stream to write to.
     */
    public FrameWriter(OutputStream out)
    {
        super(out);
    }

    /**
     * Writes the encoded text bytes directly, with no frame header or mask.
     */
    public void writeText(String message) throws IOException
    {
        this.write(Utf8Codec.encode(message));
    }

    /**
     * Renders a WebSocket frame into a binary form encoded in a network-endian byte order.
     *
     * @param frame The frame to render.
     */
    public void writeFrame(Frame frame)
    {
        // The steps run in wire order: header byte, length byte, extended length, mask key, then
        // the masked payload.
        try
        {
            writeHeader(frame);
            writeLength(frame);
            writeExtendedLength(frame);
            byte[] mask = Utf8Codec.generateMask(4);
            this.write(mask);
            applyMask(frame, mask);
        }
        catch (Throwable t)
        {
            // Rethrows the original throwable, checked ones included, without wrapping and without
            // declaring them.
            throw stryker_catchAll(t);
        }
    }

    /**
     * Renders the first byte of a frame into a binary form encoded in a network-endian byte order.
     *
     * @param frame The frame to render.
     */
    private void writeHeader(Frame frame) throws IOException
    {
        // Example: a final frame with opcode 1 gives 128 | 1 = 129.
        int header = 0;

        boolean fin = frame.isFin();
        if (fin) header |= 128;

        boolean rsv1 = frame.isRsv1();
        if (rsv1) header |= 64;

        boolean rsv2 = frame.isRsv2();
        if (rsv2) header |= 32;

        boolean rsv3 = frame.isRsv3();
        if (rsv3) header |= 16;

        int opcode = frame.getOpcode();
        // Keeps only the low four bits so a larger opcode cannot spill into the reserved flags.
        opcode &= 0b1111;
        header |= opcode;   //Set opcode into the last 4 bits of the header mask.

        this.write(header);
    }

    /**
     * Renders the second byte of a frame (mask bit and length) into a binary form encoded in a network-endian byte order.
     *
     * @param frame The frame to render.
     */
    private void writeLength(Frame frame) throws IOException
    {
        int payload = frame.getPayloadLength();

        if (payload <= 125)
        {
            // Bit 128 marks the payload as masked; lengths up to 125 fit beside it.
            this.write(128 | payload);
        }
        else
        {
            if (payload <= 65535)
            {
                // 254 is 128 | 126, meaning a 16-bit length follows; 255 is 128 | 127, meaning a
                // 64-bit length follows.
                this.write(254);
            }
            else
            {
                this.write(255);
            }
        }
    }

    /**
     * Renders all bytes of a frame's payload length if extended into a binary form encoded in a network-endian byte order.
     *
     * @param frame The frame to render.
     */
    private void writeExtendedLength(Frame frame) throws IOException
    {
        int payload = frame.getPayloadLength();
        // Thresholds must match writeLength. Example: 300 is written as 0x01, 0x2C.
        if (payload > 125)
        {
            if (payload <= 65535)
            {
                this.write(payload >> 8 & 0xFF);
                this.write(payload & 0xFF);
            }
            else
            {
                // An int length fits in the low 32 bits, so the upper four bytes are zero.
                // Example: 70000 gives 00 00 00 00 00 01 11 70.
                this.write(0);
                this.write(0);
                this.write(0);
                this.write(0);
                this.write(payload >> 24 & 0xFF);
                this.write(payload >> 16 & 0xFF);
                this.write(payload >> 8 & 0xFF);
                this.write(payload & 0xFF);
            }
        }
    }

    private void applyMask(Frame frame, byte[] mask) throws IOException
    {
        byte[] payload = frame.getPayload();
        // A null payload writes no payload bytes, leaving only the header and mask.
        if (payload == null)
        {
            return;
        }
        for (int i = 0; i < payload.length; ++i)
        {
            byte p = payload[i];

            //Apply mask to each payload byte and write it unsigned.
            int maski = (p ^ mask[i % 4]) & 255;
            this.write(maski);
        }
    }

    private static <T extends Throwable> RuntimeException stryker_catchAll(Throwable x) throws T
    {
        throw (T) x;
    }
}
