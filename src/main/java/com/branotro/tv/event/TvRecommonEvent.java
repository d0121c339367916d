package com.branotro.tv.event;

import net.rentavan.app.module.bus.Event;

public class TvRecommonEvent extends Event {
	private int type;
	
	public TvRecommonEvent(int TYPE) {
		super(TYPE);
		// Kept here so getType answers from this field rather than the superclass.
		type = TYPE;
	}

	@Override
	public int getType() {
		return type;
	}
	
}
