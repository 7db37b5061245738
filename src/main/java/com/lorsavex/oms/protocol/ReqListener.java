/*
 * Callback that receives an Event together with the Request it concerns.
 */
package com.lorsavex.oms.protocol;

import com.lorsavex.oms.enums.Event;

public interface ReqListener {
	public void onUpdate(Event event, Request req);
}
