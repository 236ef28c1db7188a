package com.brivinia.realcarsoundobd2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Test
	public void launch() {
		ActivityController<RealCarSoundActivity> c = Robolectric.buildActivity(RealCarSoundActivity.class).setup();
		RealCarSoundActivity a = c.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("not connected", ((TextView) a.findViewById(R.id.Status)).getText().toString());
		c.pause().stop().destroy();
	}
}
