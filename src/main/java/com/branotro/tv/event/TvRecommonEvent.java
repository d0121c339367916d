/*
 * Bus event holding an int type, passed to Event and returned by getType.
 */
package com.branotro.tv.event;

import net.rentavan.app.module.bus.Event;

public class TvRecommonEvent extends Event {
	private int type;
	
	public TvRecommonEvent(int type) {
		super(type);
		this.type = type;
	}

	@Override
	public int getType() {
		return type;
	}
	
}
