/*
 * Variant of the -2/length/body string decoder that accepts bodies spread over several reads. When
 * a body is incomplete, it copies the available part into the 8 KB dataBuffer and records
 * messageLength and the missing byte count in lostLength. Later calls append until lostLength
 * reaches zero, then emit the joined String. These fields are static, so all instances share one
 * partial message.
 */
package com.garretix.net;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.nio.ByteBuffer;
import java.util.List;

class BendiDecoder1 extends ByteToMessageDecoder {
	public static int lostLength = 0;
	public static int messageLength = 0;
	public static int times = 0;
	public static ByteBuffer dataBuffer = ByteBuffer.allocate(1024 * 8);

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
		int buflen = in.readableBytes();
		if (buflen >= 1) {
			in.markReaderIndex();
			int nByteFlag = in.readByte();
			 if(
					 (buflen==1 && nByteFlag == -4) ||
					( lostLength == 0 && nByteFlag != -2 )
					)
			{
				lostLength = 0;
				dataBuffer.clear();
			} else {
				if (buflen < 4 || (lostLength == 0 && buflen < 5)) {
					in.resetReaderIndex();
					return;
				}else if(lostLength == 0)
				{
					int bodyLen = in.readInt();
					int readbleLen = buflen - 5;
					// Negative lengths, and incomplete bodies too large for dataBuffer, drop all
					// buffered bytes and reset state; complete bodies of any size are emitted
					// directly.
					if (bodyLen < 0 || (readbleLen < bodyLen && bodyLen > dataBuffer.capacity())) {
						in.skipBytes(in.readableBytes());
						lostLength = 0;
						messageLength = 0;
						dataBuffer.clear();
					} else if (readbleLen >= bodyLen) {
						byte[] decode = new byte[bodyLen];
						in.readBytes(decode);
						out.add(new String(decode));
					} else {
						messageLength = bodyLen;
						// For example, bodyLen 10 with buflen 8 gives readbleLen 3 and lostLength
						// 7.
						lostLength = bodyLen - readbleLen;
						byte[] decode = new byte[readbleLen];
						in.readBytes(decode);
						dataBuffer.put(decode);
					}
				}else		//need continue concat
				{
					// During a continuation the byte just read as a flag belongs to the body, so
					// the read is rewound.
					in.resetReaderIndex();
					if(buflen >= lostLength)
					{
						byte[] decode = new byte[lostLength];
						lostLength = 0;
						in.readBytes(decode);
						dataBuffer.put(decode);
						dataBuffer.flip();
						decode = new byte[messageLength];
						dataBuffer.get(decode, 0, messageLength);
						out.add(new String(decode));
						messageLength = 0;
						dataBuffer.clear();
						// Bytes left after the completed body are decoded as a new frame.
						this.decode(ctx, in, out);
					}else{
						lostLength -= buflen;
						byte[] decode = new byte[buflen];
						in.readBytes(decode);
						dataBuffer.put(decode);
					}
				}

			}

		}

	}
}
