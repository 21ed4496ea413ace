/*
 * Raw frame that BendiEncoder writes unchanged. The one-argument constructor gives a lone flag
 * byte; the two-argument one gives the flag followed by a 4-byte sn.
 */
package com.garretix.net;

import io.netty.buffer.ByteBuf;

public class DirectSocketPackage 
{
	public byte flag = 0;
	public int sn = -1;
	private int packType = 0 ;
	
	public DirectSocketPackage(byte inFlag)
	{
		flag = inFlag;
		
		packType = 0;
	}

	public DirectSocketPackage(byte inFlag,int inSn)
	{
		flag = inFlag;
		sn = inSn;

		packType = 1;
	}
	
	public boolean socketWrite(ByteBuf out)
	{
		// Returns false only for a null buffer or an unknown packType.
		boolean ret = false;
		if(out != null)
		{
			ret = true;
			if(this.packType == 0)
			{
				out.writeByte(flag);
			}else if( this.packType == 1)
			{
				out.writeByte(flag);
				out.writeInt(this.sn);
			}else
			{
				ret = false;
			}
		}
		return ret;
	}
}
