/*
 * Draws a filled shape and then a straight stroke along any chosen subset of its four edges, each
 * edge enabled by its own flag.
 */
package com.drataro.pellefen.utilities;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public class BottomBorderDrawable extends ShapeDrawable {

	private final Paint fillPaint, strokePaint;
	private boolean strokeLeft;
	private boolean strokeTop;
	private boolean strokeRight;
	private boolean strokeBottom;



	public BottomBorderDrawable(Shape s, int color, int strokeColor, int strokeWidth, boolean strokeLeft, boolean strokeTop, boolean strokeRight, boolean strokeBottom) {
		super(s);
		
		// Copies the drawable's own paint, so its other fill settings are kept. strokePaint then
		// copies fillPaint and changes only style, width and color.
		fillPaint = new Paint(getPaint());
		fillPaint.setColor(color);
		// On crée un stylo
		strokePaint = new Paint(fillPaint);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setColor(strokeColor);
		this.strokeLeft=strokeLeft;
		this.strokeTop=strokeTop;
		this.strokeRight=strokeRight;
		this.strokeBottom=strokeBottom;
	}



	/**
	 * The paint argument is ignored: the shape uses fillPaint and the edges use strokePaint. Each
	 * line runs from 0 to the bounds width or height.
	 */
	@Override
	protected void onDraw(Shape shape, Canvas canvas, Paint paint) {

		// On dessine la forme et ses bordures
		shape.draw(canvas, fillPaint);
		Rect bounds = getBounds();

		// On dessine les bords
		if(strokeLeft==true){
			canvas.drawLine(0, 0, 
					0, bounds.height(), strokePaint);
		}
		if(strokeTop==true){
			canvas.drawLine(0, 0, 
					bounds.width(), 0, strokePaint);
		}
		if(strokeRight==true){
			canvas.drawLine(bounds.width(), 0, 
					bounds.width(), bounds.height(), strokePaint);
		}
		if(strokeBottom==true){
			canvas.drawLine(0, bounds.height(), 
					bounds.width(), bounds.height(), strokePaint);
		}
		
	}

}
