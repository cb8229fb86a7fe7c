// Stand-in for TouchImageView (com.ortiz.touch): an ImageView whose zoom is set from code. The zoom scales the
// image matrix over its base fit (the ScaleType given), centred on the focus point (fractions of the image),
// and is applied again when the view gets its size. No pinch or drag: a tap or a long press on a floor plan goes, in
// image coordinates, to LocalizadoresImagenes.doClick / doLongClick, as the app's copy of this view does.
package com.ortiz.touch;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.galriren.orderlan.LocalizadoresImagenes;

public class TouchImageView extends ImageView {
	private float zoom = 1;
	private float focoX = 0.5f;
	private float focoY = 0.5f;
	private ScaleType tipoEscala = ScaleType.FIT_CENTER;
	private final GestureDetector gestos = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return getContext() instanceof LocalizadoresImagenes;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			float[] p = enImagen(e);
			LocalizadoresImagenes.doClick(getContext(), p[0], p[1]);
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			float[] p = enImagen(e);
			LocalizadoresImagenes.doLongClick(getContext(), p[0], p[1]);
		}
	});

	public TouchImageView(Context context) {
		super(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setZoom(float scale) {
		setZoom(scale, focoX, focoY, tipoEscala);
	}

	public void setZoom(float scale, float focusX, float focusY, ScaleType scaleType) {
		zoom = scale;
		focoX = focusX;
		focoY = focusY;
		tipoEscala = scaleType;
		aplicarZoom();
	}

	public void setZoom(TouchImageView img) {
		setZoom(img.zoom, img.focoX, img.focoY, img.tipoEscala);
	}

	public void resetZoom() {
		setZoom(1, 0.5f, 0.5f, tipoEscala);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestos.onTouchEvent(event) || super.onTouchEvent(event);
	}

	private float[] enImagen(MotionEvent e) {
		Matrix inversa = new Matrix();
		getImageMatrix().invert(inversa);
		float[] p = {e.getX(), e.getY()};
		inversa.mapPoints(p);
		return p;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		aplicarZoom();
	}

	private void aplicarZoom() {
		Drawable d = getDrawable();
		int vw = getWidth();
		int vh = getHeight();
		if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
			return;
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		float base;
		if (tipoEscala == ScaleType.CENTER)
			base = 1;
		else if (tipoEscala == ScaleType.CENTER_CROP)
			base = Math.max(vw / dw, vh / dh);
		else
			base = Math.min(vw / dw, vh / dh);
		float s = base * zoom;
		Matrix m = new Matrix();
		m.setScale(s, s);
		m.postTranslate(desplazamiento(vw, dw * s, focoX), desplazamiento(vh, dh * s, focoY));
		super.setScaleType(ScaleType.MATRIX);
		setImageMatrix(m);
	}

	private static float desplazamiento(int vista, float imagen, float foco) {
		if (imagen <= vista)
			return (vista - imagen) / 2;
		return Math.min(0, Math.max(vista - imagen, vista / 2f - foco * imagen));
	}
}
