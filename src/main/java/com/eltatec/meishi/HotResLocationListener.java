package com.eltatec.meishi;

import com.eltatec.meishi.api.BaseEventListener;
import com.eltatec.meishi.api.ApiEvent;

final class HotResLocationListener extends BaseEventListener {

	private final HotResUI hotResUI;

	private HotResLocationListener(HotResUI weiboshareui) {
		super();
		hotResUI = weiboshareui;
	}

	@Override
	public final void onEvent(ApiEvent apievent) {
		if (isStopped()) {
			return;
		}
		
		if (hotResUI.locationHelper.isNewLocation(apievent.getType(), apievent.getValue())) {
			hotResUI.locationHelper.saveLocation();
		}
	}

	HotResLocationListener(HotResUI weiboshareui, byte byte0) {
		this(weiboshareui);
	}
}
