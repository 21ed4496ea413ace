/*
 * Netty decoder that turns inbound bytes into Strings. Each frame is flag byte -2 (the 254 that
 * BendiEncoder writes, read as a signed byte), a 4-byte length and that many body bytes, decoded
 * with the platform default charset.
 */
package com.garretix.net;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

public class BendiDecoder extends ByteToMessageDecoder {

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
		int buflen = in.readableBytes();
		if(buflen >= 1)
		{
			in.markReaderIndex();
			int nByteFlag = in.readByte();
			// skip tag start / tag end marker bytes
			while( (nByteFlag == -3 || nByteFlag == -4)  )
			{
				in.markReaderIndex();
				if(in.readableBytes() < 1)
				{
					return;
				}
				nByteFlag = in.readByte();
			}

			// only string packages are accepted
			if(nByteFlag != -2)
			{
				in.skipBytes(in.readableBytes());
				return;
			}
			
			if(in.readableBytes() < 4)
			{
				// Too few bytes so far. Rewinding to the last mark makes Netty call decode again
				// from the frame start once more data arrives.
				in.resetReaderIndex();
				return ;
			}
			
			int intvalue = in.readInt();
			if(intvalue < 0)
			{
				in.skipBytes(in.readableBytes());
				return;
			}
			if(in.readableBytes() < intvalue)
			{
				in.resetReaderIndex();
				return;
			}
			
			byte[] decode = new byte[intvalue];
			in.readBytes(decode);
			out.add(new String(decode));
			in.markReaderIndex();
		}
		
	}
}
