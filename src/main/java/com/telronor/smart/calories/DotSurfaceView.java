package com.telronor.smart.calories;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

/**
 * Draws random dots into an off-screen bitmap and drives a ChartRenderThread whose settings mirror
 * these fields.
 */
public class DotSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    
    
	
	ChartRenderThread drawThread;
	int groupCount, barTop;
	Random random;
	/**
	 * A handle to the surface manager object we interact with. 
	 */
	SurfaceHolder holder;
	/** What to draw with */
	private Paint mPaint;
	/** A buffer the dots are drawn into */
	Bitmap mBitmap = null;
	/** The Canvas that draws into the buffer */
	Canvas mCanvas = null;
	Matrix matrix;
	int chartHeight, margin, chartWidth, layoutType, dietType, height, width;
	int graphPadding, level;
	float[] groupValues, groupMaxValues;
	boolean tutorial;
	Activity hostActivity;
	
    public DotSurfaceView(Context context) {
        super(context);

        this.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // add the callback (ourselves) to the surface manager
        getHolder().addCallback(this);
    }
    
    public void startThread() { 
    	    	
    	random = new Random();
    	
    	holder = this.getHolder();
        // add the callback (ourselves) to the surface manager
        getHolder().addCallback(this);
        
        // A live earlier thread is stopped and joined before a new one is made, since a Thread can
        // be started only once.
        if (drawThread != null) {
        	if (drawThread.isAlive()) {
        		stopThread();
        	}
        }
        
		drawThread = new ChartRenderThread(getHolder(), getResources());
		drawThread.setRunning(true);
        // The thread gets the values last passed to configure, so configure should run first.
        drawThread.configure(groupCount, barTop, margin, chartWidth, chartHeight, groupValues, groupMaxValues, layoutType, graphPadding, level, tutorial, hostActivity, dietType);
    	drawThread.start();
    }
    
    public void configure(int groupCount, int barTop, int margin, int chartWidth, int chartHeight, float[] groupValues, float[] groupMaxValues,
    						int layoutType, int graphPadding, int level, boolean tutorial,
    						Activity hostActivity, int dietType) {
    	this.groupCount = groupCount;
    	this.barTop = barTop;
    	this.margin = margin;
    	this.layoutType = layoutType;
    	this.chartWidth = chartWidth;
    	this.chartHeight = chartHeight;
    	this.groupValues = groupValues;
    	this.groupMaxValues = groupMaxValues;
    	this.graphPadding = graphPadding;
    	this.level = level;
    	this.hostActivity = hostActivity;
    	this.dietType = dietType;
    	this.tutorial = tutorial;
    	// A running thread is updated in place; before startThread the values are only stored.
    	if (drawThread != null){
    		drawThread.configure(this.groupCount, this.barTop, this.margin, this.chartWidth, this.chartHeight, this.groupValues, this.groupMaxValues, this.layoutType, this.graphPadding,
    							this.level, this.tutorial, this.hostActivity, this.dietType);
    	}
    }
    
    /**
     * Blocks until the thread ends, retrying join after each interrupt. Requires startThread to
     * have run first.
     */
    public void stopThread(){
    	
		drawThread.setRunning(false);
		boolean retry = true;
		
		while (retry) {
			try {
				drawThread.join();
				retry = false;
			} catch (InterruptedException e) {
				// we will try it again and again...
				e.printStackTrace();
			}
		}
		
	}
    
    @Override
	protected void onDraw(Canvas canvas) {
    	mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3);
		int randomR, randomG, randomB;
		
		// Needs random from startThread and width, height and mCanvas from surfaceCreated. nextInt
		// needs a bound above 0, so each side must be at least 2 pixels.
		int randomX = random.nextInt(width-1);
		int randomY = random.nextInt(height-1);
				
		// Each channel is 0 to 254 because the bound of nextInt is exclusive.
		randomR = random.nextInt(255);
		randomG = random.nextInt(255);
		randomB = random.nextInt(255);

		// Alpha is fixed at 0xFF, so every dot is opaque.
		mPaint.setColor((0xFF)<<24|(randomR<<16)|(randomG<<8)|randomB);
		
		// plot a random dot into the buffer
		mCanvas.drawPoint(randomX, randomY, mPaint);

        // The bitmap keeps earlier dots, so they build up across frames.
        canvas.drawBitmap(mBitmap, matrix, null);

	}
    
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    return super.onTouchEvent(event);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The buffer is sized once here; surfaceChanged does not resize it.
		height = this.getHeight();
		width = this.getWidth();
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas();
		mCanvas.setBitmap(mBitmap);
		matrix = new Matrix();
        
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The thread must have stopped before this returns, because the surface is released
		// afterwards.
		boolean retry = true;
		
		if (drawThread != null){
			
			drawThread.setRunning(false);
			
			while (retry) {
				try {
					drawThread.join();
					retry = false;
				} catch (InterruptedException e) {
					// we will try it again and again...
				}
			}
			
		}
	}
    
}
