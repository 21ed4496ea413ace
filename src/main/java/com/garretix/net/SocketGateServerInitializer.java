package com.garretix.net;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;

/**
 * Pipeline of the push socket: frames in through BendiDecoder (to String), out through
 * BendiEncoder, and BendiMessageHandler last to act on each decoded message. The codecs keep
 * per-connection state, so every channel gets its own instances.
 */
public class SocketGateServerInitializer extends ChannelInitializer<SocketChannel> {

	@Override
	protected void initChannel(SocketChannel ch) throws Exception {
		ChannelPipeline pipeline = ch.pipeline();
		pipeline.addLast("decoder", new BendiDecoder());
		pipeline.addLast("encoder", new BendiEncoder());
		pipeline.addLast("handler", new BendiMessageHandler());
	}
}
