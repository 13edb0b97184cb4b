/*
 * Splits the inbound byte stream into zero-terminated UTF-8 strings, one per decode call,
 * returning null while no complete message is buffered.
 */
package unnamed;

import java.nio.charset.Charset;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBufferIndexFinder;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

public class MessageDecoder extends FrameDecoder {

    public static final Charset UTF8 = Charset.forName("UTF-8");
    static ChannelBufferIndexFinder ZERO_BYTE_FINDER = new ChannelBufferIndexFinder() {

        @Override
        public final boolean find(ChannelBuffer buffer, int guessedIndex) {
            return buffer.getByte(guessedIndex) == 0x00;
        }
    };

    @Override
    public Object decode(ChannelHandlerContext ctx, Channel channel, ChannelBuffer buffer) {
        final ChannelBuffer frame = buffer.slice();
        // Counting on a slice leaves the reader index alone; -1 means the terminator has not
        // arrived yet.
        int msgLen = frame.bytesBefore(ZERO_BYTE_FINDER);
        if (-1 == msgLen) {
            return null;
        }
        if (0 == msgLen) {
            buffer.skipBytes(1);
            return null;
        }
        // The terminator stays in the buffer and is skipped by the zero-length branch on the next
        // call.
        return buffer.readBytes(msgLen).toString(UTF8);
    }
}
