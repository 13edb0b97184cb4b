/*
 * Frames outgoing strings with one trailing zero byte, the terminator MessageDecoder splits on;
 * non-string objects pass through unchanged.
 */
package unnamed;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;

public class MessageEncoder extends OneToOneEncoder {

    private static final ChannelBuffer ZERO_DELIMITER = ChannelBuffers.wrappedBuffer(new byte[]{0x00});

    @Override
    public Object encode(ChannelHandlerContext ctx, Channel channel, Object e) {
        if (e instanceof String) {
            ChannelBuffer buffer = ChannelBuffers.wrappedBuffer(((String) e).getBytes());
            int length = buffer.readableBytes();
            // An empty string returns null instead of a lone terminator.
            if (1 > length) {
                return null;
            }
            // A string already ending in a zero byte is sent as is, avoiding a second terminator.
            if (0x00 == buffer.getByte(length - 1)) {
                return buffer;
            }
            return ChannelBuffers.wrappedBuffer(buffer, ZERO_DELIMITER);
        }
        return e;
    }
}
