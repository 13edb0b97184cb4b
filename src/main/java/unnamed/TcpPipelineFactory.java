/*
 * Builds a new pipeline per connection: inbound bytes pass MessageDecoder then TcpResponseHandler,
 * and outbound strings are framed by MessageEncoder.
 */
package unnamed;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;

public class TcpPipelineFactory implements ChannelPipelineFactory {

    @Override
    public ChannelPipeline getPipeline() {
        ChannelPipeline pipeline = Channels.pipeline();
        pipeline.addLast("decoder", new MessageDecoder());
        pipeline.addLast("encoder", new MessageEncoder());
        pipeline.addLast("handler", new TcpResponseHandler());
        return pipeline;
    }
}
