// Stand-in for the ad SDK, which can't be had here: a plain placeholder banner. loadAd reports a
// received ad; a tap stands for a person who opens the ad, leaves the app through it and comes back.
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
	private AdListener listener = null;
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(255, 200, 0));
		setTextColor(Color.BLACK);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPresentScreen(AdView.this);
					listener.onLeaveApplication(AdView.this);
					listener.onDismissScreen(AdView.this);
				}
			}
		});
	}
	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}
	public void loadAd(AdRequest request) {
		if (listener != null) {
			listener.onReceiveAd(this);
		}
	}
}
