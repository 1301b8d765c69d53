package com.allatra.android.net;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;
import org.jboss.netty.handler.codec.frame.LengthFieldPrepender;
import org.jboss.netty.handler.codec.string.StringDecoder;
import org.jboss.netty.handler.codec.string.StringEncoder;
import org.jboss.netty.util.CharsetUtil;

/**
 * Pipeline of the connection to the game server: every message is a UTF-8 string (the JSON text
 * RemoteClient writes, or "ping") behind a 4-byte length, then RemoteClientHandler.
 */
public class RemoteClientPipelineFactory implements ChannelPipelineFactory {
    public static final int MAX_FRAME = 1024 * 1024;

    private final RemoteClient mClient;

    public RemoteClientPipelineFactory(RemoteClient client) {
        mClient = client;
    }

    public ChannelPipeline getPipeline() {
        ChannelPipeline pipeline = framing();
        pipeline.addLast("handler", new RemoteClientHandler(mClient));
        return pipeline;
    }

    /** A pipeline with the framing and string codec both ends of the connection speak. */
    public static ChannelPipeline framing() {
        ChannelPipeline pipeline = Channels.pipeline();
        pipeline.addLast("frameDecoder", new LengthFieldBasedFrameDecoder(MAX_FRAME, 0, 4, 0, 4));
        pipeline.addLast("stringDecoder", new StringDecoder(CharsetUtil.UTF_8));
        pipeline.addLast("frameEncoder", new LengthFieldPrepender(4));
        pipeline.addLast("stringEncoder", new StringEncoder(CharsetUtil.UTF_8));
        return pipeline;
    }
}
