/*
 * Checked exception that carries only a detail message.
 */
package com.lorsavex.oms.comm;

public class LowSDCardFreeSpace extends Exception
{
	private static final long serialVersionUID = 8136744458017179380L;

	public LowSDCardFreeSpace(String detailMessage)
	{
		super(detailMessage);
	}
}
