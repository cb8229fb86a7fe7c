package com.galriren.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children left to right and starts a new row when the next one does not fit.
 * Margins count when the children's LayoutParams are MarginLayoutParams.
 */
public class FlowLayout extends ViewGroup {
	private int anchoFilas;

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			View hijo = getChildAt(i);
			if (hijo.getVisibility() == GONE) continue;
			if (hijo.getLayoutParams() instanceof MarginLayoutParams)
				measureChildWithMargins(hijo, widthMeasureSpec, 0, heightMeasureSpec, 0);
			else
				measureChild(hijo, widthMeasureSpec, heightMeasureSpec);
		}
		int ancho = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int alto = colocarHijos(ancho, false);
		setMeasuredDimension(resolveSize(anchoFilas + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(alto + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		colocarHijos(r - l - getPaddingLeft() - getPaddingRight(), true);
	}

	/**
	 * Walks the measured children in rows no wider than ancho, placing them when bColocar is
	 * set. Returns the height of all rows and leaves the widest row in anchoFilas.
	 */
	private int colocarHijos(int ancho, boolean bColocar) {
		int x = 0, y = 0, altoFila = 0;
		anchoFilas = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View hijo = getChildAt(i);
			if (hijo.getVisibility() == GONE) continue;
			int ml = 0, mt = 0, mr = 0, mb = 0;
			if (hijo.getLayoutParams() instanceof MarginLayoutParams) {
				MarginLayoutParams lp = (MarginLayoutParams) hijo.getLayoutParams();
				ml = lp.leftMargin; mt = lp.topMargin; mr = lp.rightMargin; mb = lp.bottomMargin;
			}
			int w = ml + hijo.getMeasuredWidth() + mr;
			if (x > 0 && x + w > ancho) {
				x = 0;
				y += altoFila;
				altoFila = 0;
			}
			if (bColocar) {
				int left = getPaddingLeft() + x + ml;
				int top = getPaddingTop() + y + mt;
				hijo.layout(left, top, left + hijo.getMeasuredWidth(), top + hijo.getMeasuredHeight());
			}
			x += w;
			altoFila = Math.max(altoFila, mt + hijo.getMeasuredHeight() + mb);
			anchoFilas = Math.max(anchoFilas, x);
		}
		return y + altoFila;
	}
}
