/*
 * Draws a crop-selection overlay. It dims everything outside cropRect, outlines the rectangle in
 * red and centres a marker image on each corner. When activeCorner names a corner, it draws a
 * pressed marker there and turns that corner's two edges green. The constructor decodes one marker
 * image and one pressed-marker image, then makes three rotated copies of each. onDraw reads the
 * public cropRect and activeCorner on every draw, and sizes the shaded area from
 * AppConfig.screenWidth and screenHeight.
 */
package com.ralvovex.photoillusion.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.ralvovex.photoillusion.config.AppConfig;
import com.ralvovex.photoillusion.R;

public final class CropOverlayView extends View {
	public boolean active;

	/**
	 * Selects what onDraw highlights: 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom, and
	 * 4 all four edges with no pressed marker. The initial -1, like any other value, adds nothing.
	 */
	public int activeCorner;
	/**
	 * Kept in view coordinates. It starts as an all-zero Rect, so a draw before it is set puts
	 * every marker on the origin.
	 */
	public Rect cropRect;
	/**
	 * The unrotated image belongs at the left-bottom corner; the rotated copies fill the other
	 * three corners.
	 */
	public Bitmap markerLeftBottom;
	public Bitmap markerRotate90;
	public Bitmap markerRotate270;
	public Bitmap markerRotate180;
	/**
	 * Each pressed image matches the normal one of the same rotation and is drawn on top of it at
	 * the active corner.
	 */
	public Bitmap pressedMarkerLeftBottom;
	public Bitmap pressedMarkerRotate90;
	public Bitmap pressedMarkerRotate270;
	public Bitmap pressedMarkerRotate180;
	Paint cropPaint;
	Paint highlightPaint;
	Paint shadePaint;

	public int handleRadius = 10;

	public CropOverlayView(Context context) {
		super(context);
		this.cropRect = new Rect();
		this.active = true;
		this.activeCorner = -1;
		this.cropPaint = new Paint();
		// A red outline, a green highlight, and a black shade at alpha 64 of 255, about a quarter
		// opacity.
		this.cropPaint.setColor(Color.RED);
		this.cropPaint.setStyle(Paint.Style.STROKE);
		this.highlightPaint = new Paint();
		this.highlightPaint.setColor(Color.GREEN);
		this.highlightPaint.setStyle(Paint.Style.STROKE);
		this.shadePaint = new Paint();
		this.shadePaint.setColor(Color.BLACK);
		this.shadePaint.setAlpha(64);
		this.shadePaint.setStyle(Paint.Style.FILL);
		this.markerLeftBottom = BitmapFactory.decodeResource(
				getResources(), R.drawable.marker_left_bottom);
		// postRotate adds to what the matrix already holds, so the three copies turn 90, 270 and
		// 540 (that is, 180) degrees. onDraw draws the 270 turn at the right-bottom corner and the
		// 180 turn at the right-top one.
		Matrix matrix = new Matrix();
		matrix.postRotate(90.0F);
		// Passing a matrix to createBitmap yields a rotated copy. A 90 or 270 degree turn swaps
		// its width and height, so a 20x30 image becomes 30x20; onDraw therefore centres each copy
		// by its own size.
		this.markerRotate90 = Bitmap.createBitmap(this.markerLeftBottom, 0, 0,
				this.markerLeftBottom.getWidth(),
				this.markerLeftBottom.getHeight(), matrix, true);
		matrix.postRotate(180.0F);
		this.markerRotate270 = Bitmap.createBitmap(this.markerLeftBottom, 0, 0,
				this.markerLeftBottom.getWidth(),
				this.markerLeftBottom.getHeight(), matrix, true);
		matrix.postRotate(270.0F);
		this.markerRotate180 = Bitmap.createBitmap(this.markerLeftBottom, 0, 0,
				this.markerLeftBottom.getWidth(),
				this.markerLeftBottom.getHeight(), matrix, true);
		this.pressedMarkerLeftBottom = BitmapFactory.decodeResource(
				getResources(), R.drawable.pressed_marker_left_bottom);
		// A fresh matrix repeats the same cumulative 90, 270 and 180 degree turns for the pressed
		// image.
		Matrix mat = new Matrix();
		mat.postRotate(90.0F);
		this.pressedMarkerRotate90 = Bitmap.createBitmap(
				this.pressedMarkerLeftBottom, 0, 0,
				this.pressedMarkerLeftBottom.getWidth(),
				this.pressedMarkerLeftBottom.getHeight(), mat, true);
		mat.postRotate(180.0F);
		this.pressedMarkerRotate270 = Bitmap.createBitmap(
				this.pressedMarkerLeftBottom, 0, 0,
				this.pressedMarkerLeftBottom.getWidth(),
				this.pressedMarkerLeftBottom.getHeight(), mat, true);
		mat.postRotate(270.0F);
		this.pressedMarkerRotate180 = Bitmap.createBitmap(
				this.pressedMarkerLeftBottom, 0, 0,
				this.pressedMarkerLeftBottom.getWidth(),
				this.pressedMarkerLeftBottom.getHeight(), mat, true);
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		// Shade everything outside the crop rectangle without overlapping
		Rect topRect = new Rect(this.cropRect.left, 0, this.cropRect.right,
				this.cropRect.top);
		Rect bottomRect = new Rect(this.cropRect.left, this.cropRect.bottom,
				this.cropRect.right, AppConfig.screenHeight);
		Rect leftRect = new Rect(0, 0, this.cropRect.left,
				AppConfig.screenHeight);
		Rect rightRect = new Rect(this.cropRect.right, 0, AppConfig.screenWidth,
				AppConfig.screenHeight);
		canvas.drawRect(leftRect, this.shadePaint);
		canvas.drawRect(rightRect, this.shadePaint);
		canvas.drawRect(topRect, this.shadePaint);
		canvas.drawRect(bottomRect, this.shadePaint);
		// Each marker is offset by half its width and height so its centre sits on the corner. A
		// 20x20 marker at corner (100,500) is drawn from (90,490).
		canvas.drawBitmap(this.markerLeftBottom, this.cropRect.left
				- this.markerLeftBottom.getWidth() / 2, this.cropRect.bottom
				- this.markerLeftBottom.getHeight() / 2, this.cropPaint);
		canvas.drawBitmap(this.markerRotate90,
				this.cropRect.left - this.markerRotate90.getWidth() / 2,
				this.cropRect.top - this.markerRotate90.getHeight() / 2,
				this.cropPaint);
		canvas.drawBitmap(this.markerRotate270, this.cropRect.right
				- this.markerRotate270.getWidth() / 2, this.cropRect.bottom
				- this.markerRotate270.getHeight() / 2, this.cropPaint);
		canvas.drawBitmap(this.markerRotate180, this.cropRect.right
				- this.markerRotate180.getWidth() / 2, this.cropRect.top
				- this.markerRotate180.getHeight() / 2, this.cropPaint);
		// The outline is drawn after the markers so it lies over them. The switch below draws
		// last, so the pressed marker and green edges cover both.
		canvas.drawRect(this.cropRect, this.cropPaint);
		// Highlight the edges next to the active corner; 4 highlights all edges
		switch (this.activeCorner) {
		// Left-bottom: the pressed image covers the normal one at the same spot, and the left and
		// bottom edges turn green.
		case 2:
			canvas.drawBitmap(this.pressedMarkerLeftBottom, this.cropRect.left
					- this.pressedMarkerLeftBottom.getWidth() / 2,
					this.cropRect.bottom
							- this.pressedMarkerLeftBottom.getHeight() / 2,
					this.cropPaint);
			canvas.drawLine(this.cropRect.left, this.cropRect.top,
					this.cropRect.left, this.cropRect.bottom, this.highlightPaint);
			canvas.drawLine(this.cropRect.left, this.cropRect.bottom,
					this.cropRect.right, this.cropRect.bottom, this.highlightPaint);
			break;
		// Left-top: uses the 90 degree pressed copy, with the top and left edges highlighted.
		case 0:
			canvas.drawBitmap(this.pressedMarkerRotate90, this.cropRect.left
					- this.pressedMarkerRotate90.getWidth() / 2,
					this.cropRect.top
							- this.pressedMarkerRotate90.getHeight() / 2,
					this.cropPaint);
			canvas.drawLine(this.cropRect.left, this.cropRect.top,
					this.cropRect.right, this.cropRect.top, this.highlightPaint);
			canvas.drawLine(this.cropRect.left, this.cropRect.top,
					this.cropRect.left, this.cropRect.bottom, this.highlightPaint);
			break;
		// Right-top: uses the 180 degree pressed copy, with the top and right edges highlighted.
		case 1:
			canvas.drawBitmap(this.pressedMarkerRotate180, this.cropRect.right
					- this.pressedMarkerRotate180.getWidth() / 2,
					this.cropRect.top
							- this.pressedMarkerRotate180.getHeight() / 2,
					this.cropPaint);
			canvas.drawLine(this.cropRect.left, this.cropRect.top,
					this.cropRect.right, this.cropRect.top, this.highlightPaint);
			canvas.drawLine(this.cropRect.right, this.cropRect.top,
					this.cropRect.right, this.cropRect.bottom, this.highlightPaint);
			break;
		// Right-bottom: uses the 270 degree pressed copy, with the bottom and right edges
		// highlighted.
		case 3:
			canvas.drawBitmap(this.pressedMarkerRotate270, this.cropRect.right
					- this.pressedMarkerRotate270.getWidth() / 2,
					this.cropRect.bottom
							- this.pressedMarkerLeftBottom.getHeight() / 2,
					this.cropPaint);
			canvas.drawLine(this.cropRect.left, this.cropRect.bottom,
					this.cropRect.right, this.cropRect.bottom, this.highlightPaint);
			canvas.drawLine(this.cropRect.right, this.cropRect.top,
					this.cropRect.right, this.cropRect.bottom, this.highlightPaint);
			break;
		// With no single corner chosen, no pressed marker is drawn; all four edges are traced
		// green over the red outline.
		case 4:
			canvas.drawLine(this.cropRect.left, this.cropRect.top,
					this.cropRect.right, this.cropRect.top, this.highlightPaint);
			canvas.drawLine(this.cropRect.left, this.cropRect.top,
					this.cropRect.left, this.cropRect.bottom, this.highlightPaint);
			canvas.drawLine(this.cropRect.left, this.cropRect.bottom,
					this.cropRect.right, this.cropRect.bottom, this.highlightPaint);
			canvas.drawLine(this.cropRect.right, this.cropRect.top,
					this.cropRect.right, this.cropRect.bottom, this.highlightPaint);
			break;
		default:
			break;
		}
	}
}
