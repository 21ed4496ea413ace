/*
 * Links the Netty channel to BendiSocketHelper. Activation hands over the context, which stops
 * reconnection and triggers checkin; deactivation clears it, which restarts the reconnect timer.
 * Each decoded String is forwarded through parseMessage if it is not a heartbeat, starts with {
 * and parses to a JSON object with an action key.
 */
package com.garretix.net;

import com.alibaba.fastjson.JSONObject;
import com.garretix.common.L;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * Bendi's socket message handler
 */
public class BendiMessageHandler extends ChannelInboundHandlerAdapter {

	private String tag = "BendiMessageHandler";

	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		super.channelActive(ctx);
		L.i(tag, "channelActive");

		BendiSocketHelper.setChannelHandlerContext(ctx);
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		super.channelInactive(ctx);
		L.i(tag, "channelInactive");

		BendiSocketHelper.setChannelHandlerContext(null);
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		L.i(tag, "channelRead");

		String data = (String) msg;
		System.out.println(data);

		if(!data.equals("heartbeat")) {
			if (data.startsWith("{")) {
				JSONObject json = JSONObject.parseObject(data);
				if (json.containsKey("action")) {
					BendiSocketHelper.parseMessage(json);
				}
			}
		}
	}

	@Override
	public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
		ctx.flush();
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		// Closing makes Netty fire channelInactive, which schedules a reconnect.
		ctx.close();
	}
}
