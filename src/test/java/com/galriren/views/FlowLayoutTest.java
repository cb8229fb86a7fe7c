package com.galriren.views;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

	@Test
	public void pasaALaFilaSiguienteLosHijosQueNoCaben() {
		FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication(), null);
		for (int i = 0; i < 4; i++) {
			View hijo = new View(RuntimeEnvironment.getApplication());
			ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(100, 50);
			lp.bottomMargin = 10;
			flow.addView(hijo, lp);
		}
		flow.measure(MeasureSpec.makeMeasureSpec(250, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		flow.layout(0, 0, 250, flow.getMeasuredHeight());

		// Two children of 100 fit in 250; the third starts the second row, below 50 + 10 of margin.
		assertEquals(0, flow.getChildAt(1).getTop());
		assertEquals(100, flow.getChildAt(1).getLeft());
		assertEquals(60, flow.getChildAt(2).getTop());
		assertEquals(0, flow.getChildAt(2).getLeft());
		assertEquals(120, flow.getMeasuredHeight());
	}
}
