// Stand-in for the ad SDK's ad view: a plain View drawing a solid colour with the word "Ad".
package com.mobclix.android.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class MobclixAdView extends View {
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean destroyed = false;

	public MobclixAdView(final Context context) {
		super(context);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		if (destroyed) {
			return;
		}
		canvas.drawColor(Color.rgb(0x20, 0x60, 0xc0));
		textPaint.setTextSize(getHeight() * 0.6f);
		canvas.drawText("Ad", getWidth() / 2f, (getHeight() - textPaint.ascent() - textPaint.descent()) / 2f, textPaint);
	}

	/** Pauses the view: a plain view asks for no ads, so there is nothing to stop. */
	public final void pause() {
	}

	/** Destroys the view: it draws nothing more. */
	public final void destroy() {
		destroyed = true;
		invalidate();
	}
}
