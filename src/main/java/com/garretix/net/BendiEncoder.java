/*
 * Writes outbound messages: a DirectSocketPackage writes its own bytes. A String becomes byte 254,
 * a 4-byte big-endian length and its default-charset bytes, with length 0 and no body when empty.
 * Other types write nothing.
 */
package com.garretix.net;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class BendiEncoder extends MessageToByteEncoder<Object> {

	@Override
	protected void encode(ChannelHandlerContext ctx, Object msg, ByteBuf out) throws Exception {
		if (msg.getClass() == DirectSocketPackage.class) {
			DirectSocketPackage message = (DirectSocketPackage) msg;
			message.socketWrite(out);
		}else if(msg.getClass() == String.class)
		{
			String message = (String) msg;
			// package start flag
			out.writeByte(254);
			byte[] bytes = message.getBytes();
			if(bytes == null || bytes.length == 0)
			{
				out.writeInt(0);
			}
			else{
				out.writeInt( bytes.length );
				out.writeBytes(message.getBytes());
			}
		}
	}
}
