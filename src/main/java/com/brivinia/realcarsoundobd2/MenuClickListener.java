/*
 * On each menu tap, builds a fresh how-to-use dialog, stores it on the activity and shows it. The
 * message view is fetched only after show(); its links become clickable and its text white.
 */
package com.brivinia.realcarsoundobd2;

import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

class MenuClickListener implements View.OnClickListener
{
	final RealCarSoundActivity activity;
	MenuClickListener(RealCarSoundActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view)
	{
		MyApp.sendButtonEvent("메뉴얼버튼");
		activity.howToUseDialog = activity.createHowToUseDialog();
	    activity.howToUseDialog.show();
	    ((TextView)activity.howToUseDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
	    ((TextView)activity.howToUseDialog.findViewById(android.R.id.message)).setTextColor(Color.WHITE);
	}
}
