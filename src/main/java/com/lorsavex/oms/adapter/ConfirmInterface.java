/*
 * Callback interface whose one method receives a yes-or-no confirm flag.
 */
package com.lorsavex.oms.adapter;

public interface ConfirmInterface
{
	public void operation(boolean confirm);
}
