/*
 * Runs a background drawing loop that repaints a SurfaceHolder with a bar chart of food-group
 * intake, each bar showing a value as a percentage of its goal. configure stores the layout sizes,
 * value arrays, level and diet type, and loadGroupData picks the labels and colours for that
 * level. run then locks the canvas every 100 ms, or every 2300 ms in tutorial mode, and calls
 * drawChart, which draws bars, guide lines, a kcal progress strip or a description page. drawChart
 * records each bar's bounds in AppDatabase lists. In tutorial mode it advances a step counter
 * every frame; the steps swap in demo data, draw tap hints, and at the end restore the saved
 * values and broadcast an intent. Most data fields are static, so every instance shares them.
 */
package com.telronor.smart.calories;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.SurfaceHolder;

import java.text.DecimalFormat;
import java.util.HashMap;

/* Draws the food group chart */
class ChartRenderThread extends Thread {
	/* Names of the food groups */
	static String[] 	foodGroupNames;
	/* Canvas */
	Canvas 				lockedCanvas;
	/* true if we are in tutorial mode */
	boolean				tutorial;
	/* Current step in the tutorial */
	static int			step;

	/* Local copies of data */
	static float[] 		groupValues,
						groupMaxValues;
	/**
	 * Edge and centre colours of each bar's horizontal gradient, indexed like groupValues and
	 * reloaded by loadGroupData for each level.
	 */
	static int[] 		groupColors,
						groupMiddleColors;
	/**
	 * Bar captions for the current level; drawChart also uses the longest entry to size every
	 * caption.
	 */
	static String[]		labelNames;
	
	/**
	 * configure sets these; margin, padding, barTop, drawWidth and barWidth are then recomputed on
	 * every drawChart pass, and drawGuideLine reads the values left by that pass.
	 */
	int					groupCount,
						barTop,
						margin,
						chartWidth,
						chartHeight,
						drawWidth,
						padding,
						barWidth,
						layoutType,
						graphPadding;
		
	/* Current level the chart is drawing */
	static int			level;
	/* Current type of diet: 0 - Meat Based, 1 - Ovo-Lacto, 2 - Vegan */
	static int			dietType;
	
	/* Reusable Bounds object */
	Rect 				textBounds;
	/* Resources used to load strings, colors etc */
	Resources			resources;
	/* Activity used to send broadcast messages */
	Activity			hostActivity;
	
	/* Used to indicate the status of the main animation loop */
	private volatile boolean	running		= false;
	/* Keeps track of the SurfaceHolder passed to the constructor */
	private SurfaceHolder 	surfaceHolder;
	/* back icon */
	Bitmap 				backIcon	= null;
	/* local copies of the original data */
	static float        savedGroupValues[] = null,
			            savedGroupMaxValues[] = null;
	
	/* Constructor */
	public ChartRenderThread( SurfaceHolder holder, Resources res ) {
		surfaceHolder = holder;
		resources = res;
		// Starts with five zero-filled slots and the labels of whatever level the shared static
		// field holds.
		allocateArrays( 5, resources );
	}
	
	/**
	 * Raises the text size one step at a time while the text stays narrower than maxWidth_ and
	 * shorter than maxHeight_, and returns the last size that fit. Example: starting at 10, if 14
	 * is the first size that is too large, the loop stops at 14 and returns 13. If size 40 still
	 * fits, it returns 40. If the start size already fails, it returns startSize_ - 1. The paint
	 * keeps the size measured last, and textBounds must already exist.
	 */
	private int fitTextSize( Paint paint_, int startSize_, String txt_, int maxWidth_, int maxHeight_ ) {
		int l_tS = startSize_; 
		do {
			paint_.setTextSize( l_tS );
			paint_.getTextBounds( txt_, 0, txt_.length(), textBounds );
		} while ( ( ( textBounds.width() < maxWidth_ ) && ( textBounds.height() < maxHeight_ ) ) && l_tS++ < 40 );
		return l_tS - 1;
	}
	
	/**
	 * Raises the size until the text height reaches maxHeight_ or the size passes maxSize_, and
	 * returns the results as strings, which callers parse back with Integer.parseInt. Unlike
	 * fitTextSize, textSize is the size measured last: the first size that is too tall, or
	 * maxSize_ + 1 when every size fits. textHeight and textWidth come from that same measurement.
	 */
	private HashMap fitTextInfo( int startSize_, int maxSize_, String txt_, Paint paint_, int maxHeight_, int boxHeight_, int maxWidth_, int boxWidth_ ) {
		HashMap map = new HashMap();
		int l_tS = startSize_;
		do {
			paint_.setTextSize( l_tS );
			paint_.getTextBounds( txt_, 0, txt_.length(), textBounds );
		} while ( ( textBounds.height() < maxHeight_ ) && l_tS++ < maxSize_ );
		
		// Half of the free height, so the text is centred vertically in the box; a box of 54 with
		// text 20 tall gives 17. Text taller than the box gives a negative offset.
		int l_startY = ( boxHeight_ - textBounds.height() ) / 2;
		int l_startX = ( boxWidth_ - textBounds.width() ) / 2;

		map.put( "textSize", String.valueOf( l_tS ) );		
		map.put( "textHeight", String.valueOf( textBounds.height() ) );
		map.put( "textWidth", String.valueOf( textBounds.width() ) );
		map.put( "startY", String.valueOf( l_startY ) );
		map.put( "startX", String.valueOf( l_startX ) );

		return map;
	}
	
	/* Draws the chart on canvas */
	private void drawChart( Canvas canvas ) {
		/* Vegan diet on the main level: group 4 takes the place of group 3 */
		if ( level == -1 && dietType == 2 ) {
			// This runs on every frame, before the null-canvas check, and writes group 4's value,
			// goal, label and colours into slot 3 of the shared arrays. configure keeps the
			// caller's arrays by reference, so the caller's slot 3 changes too. Only the first
			// four groups are drawn afterwards.
			groupCount = 4;
			groupValues[ 3 ] = groupValues[ 4 ];
			groupMaxValues[ 3 ] = groupMaxValues[ 4 ];
			labelNames[ 3 ] = labelNames[ 4 ];
			groupColors[ 3 ] = groupColors[ 4 ];
			groupMiddleColors[ 3 ] = groupMiddleColors[ 4 ];
		}
		
		/* return gracefully if we got an empty canvas */
		if ( canvas == null )
			return;

		/* Initialize demo things */
		if ( tutorial && step == -1 ) {
			// step is -1 only on the first frame after configure, so the main level is forced and
			// its labels reloaded before any layout reads them.
			level = -1;
			// Demo values replace the real ones; configure stored the arrays passed to it in
			// savedGroupValues for case 15 to restore.
			groupValues = new float[] { 3.0f, 7.0f, 5.0f, 6.0f, 4.0f };
			groupMaxValues = new float[] { 10.0f, 10.0f, 10.0f, 10.0f, 10.0f };
			loadGroupData();
		}
		
		/* formatter */
		DecimalFormat formatter = null;
		// A chart of 500 px or less in its limiting dimension shows whole percentages; a larger
		// one shows one decimal, e.g. 66.7%.
		if ( ( layoutType == 1 && chartWidth <= 500 ) || ( layoutType == 0 && chartHeight <= 500 ) )
			formatter = new DecimalFormat( "#" );
		else
			formatter = new DecimalFormat( "#.#" );
		/* select max percentage value: upper limit for the percent axis */
		float   maxPercent = 1.0f;
		// maxPercent starts at 1.0, so the axis always reaches at least 100%. It becomes the
		// largest value-to-goal ratio among the first groupCount groups; values 3 and 12 with goal
		// 10 give 1.2.
		for ( int i = 0; i < groupCount; i++ ) 
			maxPercent = maxPercent < ( groupValues[ i ]/groupMaxValues[ i ] ) ? ( groupValues[ i ]/groupMaxValues[ i ] ) : maxPercent;
		
		// The step doubles until 1.2 steps cover a quarter of the top percentage. maxPercent 1
		// keeps 25. maxPercent 1.5 gives 50, since 30 < 37.5 but 60 is not. maxPercent 3 gives
		// 100.
		int percentStep = 25;
		while ( percentStep * 1.2f < ( 100.0f * maxPercent ) / 4.0f )
			percentStep *= 2;
		
		/* padding and margin */
		padding = Math.max( 5*( 6-groupCount ), 5 );

		/* Proportions for different orientations */
		int finalDrawWidth;
		int finalDrawHeight;
		int finalMargin;
		/* maximum height of the kcal text */
		int kcalTextHeight;
		
		// Layout 0 draws across the full width in the top quarter, plus a margin of 5.8% of the
		// height. For chartHeight 1000 this gives margin 58, drawing height 308, barTop 250 and a
		// kcal text height of 27.
		if ( layoutType == 0 ) {
			finalDrawHeight = chartHeight/4 + ( int )( 0.058f*chartHeight );
			finalMargin = ( int )( 0.058f*chartHeight );
			finalDrawWidth = chartWidth;
			margin = finalMargin;
			padding = 5;
			barTop = chartHeight/4;
			kcalTextHeight = ( finalMargin - 4 )/2;
		} 
		else {
			// Other layouts use half the width and the full height. For chartHeight 1000 this
			// gives margin 69 (69.6 truncated), barTop 666 - 81 = 585 and a kcal text height of
			// 34.
			finalDrawHeight = chartHeight;
			finalDrawWidth = chartWidth/2;
			padding = 2;
			finalMargin = ( int )( 0.058f*chartHeight*1.2f );
			margin = finalMargin;
			barTop = chartHeight*2/3 - ( int )( 0.058f*chartHeight*1.4f );
			kcalTextHeight = finalMargin/2;
		}
		
		/* height of the rectangles */
		int barHomeHeight = barTop; 
		
		/* Find the longest label name */
		int longestLabelIndex = 0;
		// Ties keep the earlier label. An empty array leaves index 0, which longestLabel guards
		// against.
		for ( int i = 0; i < labelNames.length; i++ )
			longestLabelIndex = labelNames[ longestLabelIndex ].length() < labelNames[ i ].length() ? i : longestLabelIndex;
		
		/* calculate bar size */
		drawWidth = finalDrawWidth;
		// groupCount + 1 equal slots, the first holding the axis labels, separated by groupCount +
		// 2 paddings. A width of 600 with padding 5 and five groups gives (600 - 35) / 6 = 94.
		barWidth = ( finalDrawWidth - padding*( groupCount+2 ) )/( groupCount+1 );

		/* height of the label */
		int labelHeight;

		/* Adjust Ts so that longest labelName and width padding fits */
		Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );
		// The extra underscore widens the measured text by one character, so captions keep some
		// room inside the bar.
		String longestLabel = labelNames.length > 0 ? ( labelNames[ longestLabelIndex ] + "_" ) : "";
		textBounds = new Rect();
		
		// Grows from 10 while the longest caption is narrower than barWidth. The loop ends on the
		// first size that is too wide, or on 31, and that size is kept with no step back.
		int textSize = 10;
		do {
			paint.setTextSize( textSize );
			paint.getTextBounds( ( labelNames.length > 0 ? longestLabel : "" ), 0, ( labelNames.length > 0 ? longestLabel.length() : 0 ), textBounds );
		} while ( textBounds.width() < barWidth && textSize++ < 30 ); 
		paint.setTextSize( textSize );
		// The caption band below the 0% line is one and a half caption heights tall.
		labelHeight = textBounds.height()*3/2;
		
		/* draw background */
		paint.setColor( Color.WHITE );
		// Only the drawing area is cleared, which in layout 1 is the left half of the chart.
		canvas.drawRect( 0, 0, finalDrawWidth, finalDrawHeight, paint );
		
		// Levels 10 and up show a text description page with a back icon instead of bars.
		if ( level >= 10 ) {
			padding = 5;
			paint.setColor( Color.BLACK );
			backIcon = BitmapFactory.decodeResource( resources, R.drawable.back_white_small );
			canvas.drawBitmap( backIcon, padding, padding, null );
			
			int descrTS = 10;
			
			int descrWidth = finalDrawWidth - padding*3 - backIcon.getWidth();
			int descrHeight = finalDrawHeight - padding*2;
			
			/* load description strings */
			String[] descrItems = null;
			// Each tens block uses arrays with the same prefix as one chart level in
			// loadGroupData: 1x as level 0, 2x as level 1, 3x as level 2, 4x as level 3 and 5x as
			// level 4. For 50 to 53 the diet type picks the array, so one position names different
			// items per diet; 54 to 56 ignore the diet type.
			switch ( level ) {
				case 10:
					descrItems = resources.getStringArray( R.array.g_whl_descr );
					break;
				
				case 11:
					descrItems = resources.getStringArray( R.array.g_nwhl_descr );
					break;
				
				case 20:
					descrItems = resources.getStringArray( R.array.v_dg_descr );
					break;
					
				case 21:
					descrItems = resources.getStringArray( R.array.v_starchy_descr );
					break;
				
				case 22:
					descrItems = resources.getStringArray( R.array.v_ro_descr );
					break;
				
				case 23:
					descrItems = resources.getStringArray( R.array.v_other_descr );
					break;
				
				case 30:
					descrItems = resources.getStringArray( R.array.f_citmlb_descr );
					break;
					
				case 31:
					descrItems = resources.getStringArray( R.array.f_other_descr );
					break;
					
				case 40:
					descrItems = resources.getStringArray( R.array.d_nofat_descr );
					break;
				
				case 41:
					descrItems = resources.getStringArray( R.array.d_lowfat_descr );
					break;
				
				case 42:
					descrItems = resources.getStringArray( R.array.d_reducedfat_descr );
					break;
					
				case 43:
					descrItems = resources.getStringArray( R.array.d_other_descr );
					break;

				case 50:
					switch ( dietType ) {
						case 0:
							descrItems = resources.getStringArray( R.array.m_meat_descr );
							break;
							
						case 1:
							descrItems = resources.getStringArray( R.array.m_eggs_descr );
							break;
							
						case 2:
							descrItems = resources.getStringArray( R.array.m_nuts_descr );
							break;
					}
					break;
					
				case 51:
					switch ( dietType ) {
						case 0:
							descrItems = resources.getStringArray( R.array.m_fish_descr );
							break;
							
						case 1:
							descrItems = resources.getStringArray( R.array.m_nuts_descr );
							break;
							
						case 2:
							descrItems = resources.getStringArray( R.array.m_legumes_descr );
							break;
					}
					break;
					
				case 52:
					switch ( dietType ) {
						case 0:
							descrItems = resources.getStringArray( R.array.m_eggs_descr );
							break;
						
						case 1:
							descrItems = resources.getStringArray( R.array.m_legumes_descr );
							break;
						
						case 2:
							descrItems = resources.getStringArray( R.array.m_soy_descr );
							break;
					}
					break;
					
				case 53:
					switch ( dietType ) {
						case 0:
							descrItems = resources.getStringArray( R.array.m_poultry_descr );
							break;
						
						case 1:
							descrItems = resources.getStringArray( R.array.m_soy_descr );
							break;
					}
					break;
					
				case 54:
					descrItems = resources.getStringArray( R.array.m_nuts_descr );
					break;
					
				case 55:
					descrItems = resources.getStringArray( R.array.m_legumes_descr );
					break;
		 			
				case 56:
					descrItems = resources.getStringArray( R.array.m_soy_descr );
					break;
					
			}
			// Index of the longest description line. It starts at entry 0, so the loop begins at
			// 1, and ties keep the earlier line.
			int l_descrLong = 0;
			
			for ( int i = 1; i < descrItems.length; i++ )
				l_descrLong = ( descrItems[ l_descrLong ].length() < descrItems[ i ].length() ) ? i : l_descrLong;
			
			String longestDescr = descrItems[ l_descrLong ];
			// Grows while the longest line fits beside the icon and all lines with their gaps fit
			// the height; descrTS-- then steps back to the last size that fit.
			do {
				paint.setTextSize( descrTS );
				paint.getTextBounds( longestDescr, 0, longestDescr.length(), textBounds );
			} while ( ( textBounds.width() < ( descrWidth - padding*2 - backIcon.getWidth() ) ) && ( textBounds.height() * descrItems.length + padding * ( descrItems.length + 1 ) < ( descrHeight ) ) && descrTS++ < 50 ); 
			descrTS--;
			paint.setTextSize( descrTS );
			// Line i has its baseline at (i + 1) times padding plus text height, to the right of
			// the icon. The spacing uses the height from the loop's last measurement.
			for ( int i = 0; i < descrItems.length; i++ ) {
				int drawX = padding*2 + backIcon.getWidth();
				int drawY = padding*( i + 1 ) + textBounds.height() * ( i + 1 );
				canvas.drawText( descrItems[ i ], drawX, drawY, paint );
			}

			// Outside tutorial mode a description page ends here; in tutorial mode drawing goes on
			// to the step overlay below.
			if ( !tutorial )
				return;
			
		} else {
			// Sizes the percentage labels so the widest one, 100.0% plus slack, fits the bar width
			// and a sixth of barTop. It stops on the first failing size or at 31, and bars later
			// draw at one size less.
			int percentTextSize = 15;
			String l_txt = "100.0%_";
			do {
				paint.setTextSize( percentTextSize );
				paint.getTextBounds( l_txt, 0, l_txt.length(), textBounds );
			} while ( ( textBounds.width() < barWidth && textBounds.height() < ( barTop / 6 ) ) && percentTextSize++ < 30 ); 

			/* y of the 0% line and of the 100% line */
			float homeCoord = margin + barTop - labelHeight;
			// The usable bar height is barHomeHeight - labelHeight - 10, divided by maxPercent so
			// the tallest bar fits. With margin 58, barTop 250 and labelHeight 30, homeCoord is
			// 278 and the usable height is 210, so goalCoord is 68 at maxPercent 1 and 173 at
			// maxPercent 2.
			float goalCoord = homeCoord - ( barHomeHeight - labelHeight - 10 ) / maxPercent;
			
			float l_x;
			float l_y;
			String txt;

			/* title and back arrow of the sub levels */
			if ( level >= 0 && level < 10 ) {
				paint.getTextBounds( "100%", 0, "100%".length(), textBounds );
				backIcon = BitmapFactory.decodeResource( resources, R.drawable.back_white_small );

				/* Display string describing where we are */
				int descrTxtSize = 10;
				paint.setTextSize( descrTxtSize );

				// The title area starts right of the first slot and spans the bar slots; its
				// height is the top margin less half a padding.
				int l_descrWidth = barWidth * groupCount - padding*( groupCount + 1 );
				int l_descrHeight = margin - padding/2;

				String l_h = null;
				// These checks read step before the increment at the end of this pass, so the
				// heading matches the overlay drawn in the same frame.
				if ( tutorial && ( step >= 4 && step <= 7 ) )
					l_h = "What is starchy?";
				else 
				if ( tutorial && ( step >= 9 && step <= 13 ) )
					l_h = "Tap to go back";
				else 
				if ( tutorial && ( step >= 14 ) )
					l_h = "Enjoy!";
				else
					l_h = foodGroupNames[ level ];
				
				// One size below what fitTextSize returns, for a little slack.
				int optiSize = fitTextSize( paint, descrTxtSize, l_h, l_descrWidth, l_descrHeight ) - 1;
				paint.setTextSize( optiSize );
				paint.getTextBounds( l_h, 0, l_h.length(), textBounds );
				
				// Baseline at text height plus half the spare height, which centres the title
				// vertically in the area.
				l_y = textBounds.height() + ( l_descrHeight - textBounds.height() )/2;
				l_x = barWidth + padding*2;
				
				paint.setTextSize( optiSize );
				paint.setColor( Color.BLACK );
				canvas.drawText( l_h, l_x + ( l_descrWidth - textBounds.width() )/2, l_y, paint );

				/* Draw back arrow */
				paint.setTextSize( textSize );
				// The back icon is centred in the first slot, touching the top edge.
				l_x = padding/2 + ( barWidth - backIcon.getWidth() )/2;
				l_y = 1;
				
				canvas.drawBitmap( backIcon, l_x, l_y, null );
			}

			// The dashed red 100% line is drawn first, then the solid 0% line.
			drawGuideLine( paint, Color.RED, Color.RED, goalCoord, "100%", true );
			drawGuideLine( paint, Color.BLACK, Color.BLACK, homeCoord, "0%", false );
						
			// Draws up to three grey lines at multiples of percentStep, skipping 100, which
			// already has its line. With step 50 and maxPercent 1.5 these are the 50% and 150%
			// lines.
			for ( int val = 1; val < 4; val++ )
				if ( percentStep * val != 100 ) {
					float valYpos = homeCoord - ( barHomeHeight - labelHeight - 10 ) * percentStep * val / ( 100.0f * maxPercent );
					String str = String.valueOf( percentStep * val ) + "%";
					paint.getTextBounds( str, 0, str.length(), textBounds );
					// A line whose label would rise above the top margin is left out.
					if ( valYpos - textBounds.height() > margin )
						drawGuideLine( paint, Color.LTGRAY, Color.BLACK, valYpos, str, false );
				}
				
			/*****************************************************
			 * 			Draw Progress Bar Graphics for level -1	 *	
			 *****************************************************/	  
			int size = chartHeight/120;
			
			// The kcal strip reads consumed and goal calories from slot 7, so it needs arrays of
			// at least eight entries. It replaces the tutorial heading, which appears only on the
			// shorter five-entry demo arrays.
			if ( level == -1 && groupValues.length >= 8 && groupMaxValues.length >= 8 ) {
				paint.setColor( Color.BLACK );
				formatter = new DecimalFormat( "#" );
				// The sizing string repeats the goal and adds two extra characters, so the chosen
				// size leaves room beyond any consumed value up to the goal.
				String kcalSizingText = ( formatter.format( groupMaxValues[ 7 ] ) ) + " of " + formatter.format( groupMaxValues[ 7 ] ) + " kcal12";
				String kcalText = ( formatter.format( groupValues[ 7 ] ) ) + " of " + formatter.format( groupMaxValues[ 7 ] ) + " kcal";
				// Size and initialX come from kcalSizingText, not from the drawn kcalText. Width
				// limits of 0 mean only the height is fitted.
				HashMap textInfo = fitTextInfo( 10, 30, kcalSizingText, paint, kcalTextHeight, finalMargin-4, 0, 0 );
				int optiSize = Integer.parseInt( ( String )textInfo.get( "textSize" ) );
				// The width of the sizing string is reserved on the right, and the progress boxes
				// fill the rest.
				int initialX = Integer.parseInt( ( String )textInfo.get( "textWidth" ) );
				
				int textWidth = 0;
				float textHeight = 0;
				paint.getTextBounds( kcalText, 0, kcalText.length(), textBounds );
				textWidth = textBounds.width(); 
				// Baseline for the kcal text; with finalMargin 58, box height 54 and text 20 tall,
				// startY is 17 and the baseline is 37.
				textHeight = finalMargin - 4 - Integer.parseInt( ( String )textInfo.get( "startY" ) );
				
				// Right-aligns the kcal text with a 20 px gap, using its width at the size
				// fitTextInfo left on the paint.
				float startX = finalDrawWidth - 10 - textWidth - 10;
				
				paint.setTextSize( optiSize );
				// The consumed number is dark green up to the goal and red beyond it.
				if ( groupValues[ 7 ] <= groupMaxValues[ 7 ] ) 
					paint.setColor( Color.parseColor( "#006600" ) );
				else
					paint.setColor( Color.RED );
			
				String consumedText = formatter.format( groupValues[ 7 ] );
				paint.setTextSize( optiSize );
				String goalText = " of " + formatter.format( groupMaxValues[ 7 ] ) + " kcal";
				paint.setTypeface( Typeface.DEFAULT_BOLD );
				canvas.drawText( consumedText, startX, textHeight, paint );
				paint.getTextBounds( consumedText, 0, consumedText.length(), textBounds );

				paint.setColor( Color.BLACK );
				paint.setTypeface( Typeface.DEFAULT );
				// The goal text starts where the bold number ends, using the width measured after
				// the number was drawn.
				canvas.drawText( goalText, startX + textBounds.width(), textHeight, paint );
				
				/* draw progress boxes */
				int squareHeight = ( finalMargin - size*3 )/2; 
				// Boxes are squareHeight wide and twice that tall; size is both the gap between
				// boxes and their top offset.
				int squareWidth = squareHeight;
				
				// Number of boxes that fit left of the text. For width 600, initialX 150 and size
				// 8 with boxes 21 wide: (600 - 150 - 10 - 16) / 29 = 14.
				int maxCount = ( finalDrawWidth - initialX - 10 - size*2 )/( squareWidth + size ); 
				
				// The first fillCount boxes are coloured and the rest grey. A ratio over 1 makes
				// fillCount exceed maxCount; it then becomes -1, which turns off grey. With 20
				// boxes, a ratio of 0.5 gives 10 green and 10 grey.
				int fillCount = ( int )( groupValues[ 7 ] / groupMaxValues[ 7 ]*maxCount );
				fillCount = fillCount > maxCount ? -1 : fillCount;
				// Boxes from redCount on are red. With 20 boxes, a ratio of 1.25 gives redCount
				// 15: 15 green and 5 red. A ratio of 2.5 gives -10, which is clamped to 0, so all
				// boxes are red. At ratio 0.5, redCount is 30 and no box is red.
				int redCount = maxCount - ( int )( ( groupValues[ 7 ] / groupMaxValues[ 7 ] - 1.0f )*maxCount );
				redCount = redCount < 0 ? 0 : redCount;
				
				Paint mPaint = new Paint();
				mPaint.setStyle( Paint.Style.FILL );
				mPaint.setStrokeWidth( 1 );
				// Each box is a rounded rect in the main paint, with an inner rect inset by 1 px
				// in mPaint on top, which leaves a 1 px frame.
				for ( int i = 0; i < maxCount; i++ ) {
					mPaint.setColor( Color.BLACK );
					canvas.drawRoundRect( new RectF( i*squareWidth + ( i+1 )*size, size, ( i+1 )*size + ( i+1 )*squareWidth, size + squareHeight*2 ), 1.0f, 1.0f, paint );							

					if ( fillCount >= 0 && i >= fillCount )
						mPaint.setColor( Color.LTGRAY );
					else 
						if ( redCount >= 0 && i >= redCount )
							mPaint.setColor( Color.RED );
					    else
					    	mPaint.setColor( Color.GREEN );
					canvas.drawRoundRect( new RectF( i * squareWidth + ( i+1 ) * size + 1, size + 1, ( i + 1 ) * size + ( i + 1 ) * squareWidth - 1, size + squareHeight * 2 - 1 ), 1.0f, 1.0f, mPaint );							
					}
				} else 
					/* tutorial text */
					if ( level == -1 && tutorial ) {
						// The main-level tutorial heading goes in the same title area that the sub
						// levels use.
						paint.setTextSize( 10 );
						int l_descrWidth = barWidth * groupCount - padding*( groupCount + 1 );
						int l_descrHeight = margin - padding / 2;

						String l_h;
						if ( step <  0 )
							l_h = "DEMO mode...";
						else
							if ( step < 12 )
								l_h = "Tap on food group";		
							else
								l_h = "Enjoy!";

						int optiSize = fitTextSize( paint, 10, l_h, l_descrWidth, l_descrHeight ) - 1;
						paint.setTextSize( optiSize );
						paint.getTextBounds( l_h, 0, l_h.length(), textBounds );
						
						l_y = textBounds.height() + ( l_descrHeight - textBounds.height() )/2;
						l_x = barWidth + padding*2;
						
						paint.setTextSize( optiSize );
						paint.setColor( Color.BLACK );
						canvas.drawText( l_h, l_x + ( l_descrWidth - textBounds.width() )/2, l_y, paint );
					}
					/* Clear the stored bar bounds */
					AppDatabase.barLefts.clear();
					AppDatabase.barTops.clear();
					AppDatabase.barRights.clear();
					AppDatabase.barBottoms.clear();
					
					for ( int i = 1; i <= groupCount; i++ ) {
						paint.setColor( groupColors[ i - 1 ] );
						// Bar i starts after i + 1 paddings and i slots, the first slot being the
						// label column. With padding 5 and width 94, bar 1 spans 104 to 198.
						l_x = padding*( i + 1 ) + barWidth*( i + 1 - 1 );
						// Top of the bar: the 0% line minus the usable height scaled by value /
						// goal / maxPercent.
						l_y = homeCoord - ( barHomeHeight - labelHeight - 10 ) * groupValues[ i - 1 ] / ( maxPercent*groupMaxValues[ i - 1 ] );
						float l_x1 = padding*( i + 1 ) + barWidth*( i + 1 );
						float l_y1 = homeCoord;

						AppDatabase.barLefts.add( Math.round( l_x ) );
						// The stored top is the 0% line minus the full barHomeHeight, so the
						// stored rectangle covers the whole column whatever the value.
						AppDatabase.barTops.add( Math.round( l_y1 - barHomeHeight ) );
						AppDatabase.barRights.add( Math.round( l_x1 ) );
						AppDatabase.barBottoms.add( Math.round( l_y1 ) );
						
						/* Bars */
						int[] gradient = { groupColors[ i - 1 ], groupMiddleColors[ i - 1 ], groupMiddleColors[ i - 1 ], groupColors[ i - 1 ] };
						float[] pos = new float[] { 0.0f, 0.4f, 0.6f, 1.0f };
						
						paint.setShader( new LinearGradient( l_x, l_y, l_x1, l_y, gradient, pos, Shader.TileMode.CLAMP ) );
						canvas.drawRect( l_x, l_y, l_x1, l_y1, paint );
						paint.setShader( null );
						
						paint.setColor( Color.BLACK );
						// Percentage of the goal, drawn in red above 100.
						double value = groupValues[ i - 1 ]*100.0f/groupMaxValues[ i - 1 ];
						if ( value > 100.0 )
							paint.setColor( Color.RED );

						txt = formatter.format( value );
						txt += "%";
						paint.setTextSize( percentTextSize - 1 );
						paint.getTextBounds( txt, 0, txt.length(), textBounds );
						
						int textHeight = textBounds.height();
						int textWidth = textBounds.width();
						int barCoord = padding*( i + 1 ) + barWidth*( i + 1 - 1 );
						
						float l_coordX = ( barWidth - textWidth )/2 + barCoord;
						// The percentage baseline sits in the caption band below the 0% line,
						// centred by half the band's spare height.
						float l_coordY = labelHeight - ( labelHeight - textHeight )/2 + ( barHomeHeight - labelHeight ) + margin;
						canvas.drawText( txt, l_coordX, l_coordY, paint );
						txt = labelNames[ i - 1 ];

						paint.setTextSize( textSize );
						paint.getTextBounds( txt, 0, txt.length(), textBounds );
						textHeight = textBounds.height();
						textWidth = textBounds.width();
						paint.setColor( Color.WHITE );
						// Captions are white on bars, except the first two, which are grey.
						if ( i < 3 )
							paint.setColor( Color.GRAY );
						
						/* Check if label is outside the bar */
						if ( Math.round( barHomeHeight * groupValues[ i - 1 ] / ( maxPercent*groupMaxValues[ i - 1 ] ) ) < barHomeHeight - 5*textHeight/4 - labelHeight + margin ) {
							paint.setColor( Color.BLACK );
							l_coordY = homeCoord - ( barHomeHeight - labelHeight - 10 ) * groupValues[ i - 1 ] / ( maxPercent*groupMaxValues[ i - 1 ] ) - 5;
						}
						else  {
							if ( Math.round( barHomeHeight * groupValues[ i - 1 ] / ( maxPercent*groupMaxValues[ i - 1 ] ) ) > barHomeHeight - labelHeight ) {
								l_coordY = barHomeHeight - ( barHomeHeight - labelHeight - textHeight )/2 + margin - labelHeight;
							} else {
								l_coordY = barHomeHeight - ( Math.round( barHomeHeight * groupValues[ i - 1 ] / ( maxPercent*groupMaxValues[ i - 1 ] ) ) - textHeight )/2 + margin - labelHeight;
							}
						}
						/* Label text */
						canvas.drawText( txt, padding*( i + 1 ) + barWidth*( i + 1 - 1 ) + ( barWidth - textWidth )/2, l_coordY, paint );
						paint.setColor( Color.WHITE );
					}
		}
		
		/************************** tutorial **************************/
		if ( tutorial ) {
			float l_x;
			float l_y;
			float bottom;
			float l_radius;
			// Switches on the current step, then increments it, so each frame shows one step:
			// about 2.3 s each, given run's tutorial sleep. Steps without a case draw nothing
			// extra and keep the current data.
			switch ( step++ ) {
				/* PLEASE, TAP ON YOUR FOOD GROUP... */
				case 1:
					paint.setColor( Color.RED );
					paint.setStyle( Paint.Style.STROKE );
					paint.setStrokeWidth( 3.0f );
					// Centre of the second bar. The circle is centred halfway between the bar's
					// top and its stored bottom, with a radius just over half a bar width.
					l_x = ( AppDatabase.barRights.get( 1 ) - AppDatabase.barLefts.get( 1 ) )/2 + AppDatabase.barLefts.get( 1 );
					l_y = margin + barTop - labelHeight - ( barHomeHeight - labelHeight - 10 ) * groupValues[ 1 ] / ( groupMaxValues[ 1 ]*maxPercent ); 
					bottom = AppDatabase.barBottoms.get( 1 );
					l_radius = barWidth * 1.1f / 2.0f;
					
					canvas.drawCircle( l_x, l_y + ( bottom - l_y )/2, l_radius, paint );
					paint.setStyle( Paint.Style.FILL );
					
					/* draw touch sign */
					canvas.drawCircle( l_x, l_y + ( bottom - l_y )/2, l_radius * 0.2f, paint );
					paint.setTextSize( textSize * 2 );
					canvas.drawText( "TAP", l_x + l_radius * 1.1f, l_y + ( bottom - l_y )/2 -  l_radius * 1.5f, paint );					
					break;

				/* SHOW FOOD */
				case 2:
					// Switches to level 1 with four demo groups; the labels for level 1 load now
					// and are used on the next frame.
					level = 1;
					groupValues = new float[] { 5.0f, 6.0f, 4.0f, 7.0f };
					groupMaxValues = new float[] { 10.0f, 10.0f, 10.0f, 10.0f };
					groupCount = 4;
					loadGroupData();
					break;
					
				/* TAP STARCHY GROUP */
				case 4:
					/* oval around the group label */
					paint.setColor( Color.RED );
					// Centres an oval just above the second bar's top, where a short bar's caption
					// is drawn.
					l_y = margin + barTop - labelHeight - ( barHomeHeight - labelHeight - 10 ) * groupValues[ 1 ] / ( groupMaxValues[ 1 ]*maxPercent ) - textBounds.height()/2*1.3f;
					l_x = ( AppDatabase.barRights.get( 1 ) - AppDatabase.barLefts.get( 1 ) )/2 + AppDatabase.barLefts.get( 1 );
					paint.setStyle( Paint.Style.STROKE );
					paint.setStrokeWidth( 5.0f );
					canvas.drawOval( rectAround( barWidth * 1.3f, barWidth * 0.3f, l_x, l_y ), paint );
					paint.setStyle( Paint.Style.FILL );
					break;
					
				/* PLEASE TAP ON YOUR FOOD GROUP... */	
				case 5:
					paint.setColor( Color.RED );
					paint.setStyle( Paint.Style.STROKE );
					paint.setStrokeWidth( 3.0f );
					l_x = ( AppDatabase.barRights.get( 1 ) - AppDatabase.barLefts.get( 1 ) )/2 + AppDatabase.barLefts.get( 1 );
					l_y = margin + barTop - labelHeight - ( barHomeHeight - labelHeight - 10 ) * groupValues[ 1 ] / ( groupMaxValues[ 1 ]*maxPercent ); 
					bottom = AppDatabase.barBottoms.get( 1 );
					l_radius = barWidth * 1.1f / 2.0f;
					
					canvas.drawCircle( l_x, l_y + ( bottom - l_y )/2, l_radius, paint );
					paint.setStyle( Paint.Style.FILL );
					
					/* draw touch sign */
					canvas.drawCircle( l_x, l_y + ( bottom - l_y )/2, l_radius * 0.2f, paint );
					paint.setTextSize( textSize * 2 );
					canvas.drawText( "TAP", l_x + l_radius * 1.1f, l_y + ( bottom - l_y )/2 -  l_radius * 1.5f, paint );					
					break;
					
				/* SHOW STARCHY DESCRIPTION */
				case 6:
					// The next frame draws description level 21 instead of bars.
					level = 21;
					break;

				/* TAP ON BACK ARROW */
				case 8:
					if ( backIcon != null ) {
						paint.setColor( Color.RED );
						paint.setStyle( Paint.Style.STROKE );
						paint.setStrokeWidth( 3.0f );
						
						// Circles the back icon at its description-page position, which starts one
						// padding from the left.
						l_x = padding + backIcon.getWidth() / 2;
						l_y = backIcon.getHeight() / 2; 
						l_radius = backIcon.getWidth() / 2*1.3f; 
				
						canvas.drawCircle( l_x, l_y, l_radius, paint );
						paint.setTextSize( textSize * 2 );
						paint.setStyle( Paint.Style.FILL );
						canvas.drawText( "TAP", padding, l_y + l_radius * 2.5f, paint );
					}
					break;
				
				/* SHOW MAIN GROUP */	
				case 9:
					// Returns to the four-group demo of level 1.
					level = 1;
					groupValues = new float[] { 5.0f, 6.0f, 4.0f, 7.0f };
					groupMaxValues = new float[] { 10.0f, 10.0f, 10.0f, 10.0f };
					groupCount = 4;
					loadGroupData();
					break;
				
				/* ON BACK ARROW */
				case 11:
					if ( backIcon != null ) {
						paint.setColor( Color.RED );
						paint.setStyle( Paint.Style.STROKE );
						paint.setStrokeWidth( 3.0f );
						
						// On bar pages the back icon is centred in the first slot, so the hint
						// circle is centred there too.
						l_x = ( barWidth ) / 2;
						l_y = backIcon.getHeight() / 2; 
						l_radius = backIcon.getWidth() / 2*1.3f; 
				
						canvas.drawCircle( l_x, l_y, l_radius, paint );
						paint.setStyle( Paint.Style.FILL );
						paint.setTextSize( textSize * 2 );
						canvas.drawText( "TAP", l_x + l_radius * 1.1f, l_y + l_radius * 1.5f, paint );
					}
					break;

				/* SHOW MAIN PAGE */
				case 12:
					// Returns to the five-group main-level demo.
					level = -1;
					groupValues = new float[] { 3.0f, 7.0f, 5.0f, 6.0f, 4.0f };
					groupMaxValues = new float[] { 10.0f, 10.0f, 10.0f, 10.0f, 10.0f };
				    groupCount = 5;
					loadGroupData();
					break;
					
				/* END OF TUTORIAL */
				case 15:
					// Ends the tutorial: run's sleep drops back to 100 ms, listeners receive the
					// broadcast, and the arrays copied in configure come back with five groups.
					tutorial = false;
					
					/* Broadcast the end of the tutorial */
					final Intent intent = new Intent( TasksActivity.enabledAction );
					hostActivity.sendBroadcast( intent );
					
					/* set all values back to normal */
					groupValues = savedGroupValues;
					groupMaxValues = savedGroupMaxValues;
				    groupCount = 5;
					loadGroupData();
					break;
			}
		}
	}
	
	/* Draws a line at given y-offset */
	private void drawGuideLine( Paint paint, int lineColor, int labelColor, float histogramOffset, String text, boolean dashed ) {
		// Draws on the lockedCanvas field, not a parameter, so it only works while run holds a
		// locked canvas. It reads padding, barWidth and drawWidth from the current drawChart pass.
		paint.setColor( lineColor );
		paint.setStrokeWidth( 1 );

		if ( dashed ) {
			// A dash of 5 px on and 5 px off with phase 1. The path effect and style are reset
			// after the line, so later fills are not dashed.
			paint.setPathEffect( new DashPathEffect( new float[] { 5, 5 }, 1 ) );
			paint.setStyle( Paint.Style.STROKE );
		}
		
		lockedCanvas.drawLine( padding + barWidth, histogramOffset, drawWidth - padding , histogramOffset, paint );
		paint.setPathEffect( null );		
		paint.setStyle( Paint.Style.FILL );
		paint.setColor( labelColor );
		paint.getTextBounds( text, 0, text.length(), textBounds );

		// A line near the top has its label pushed down by half its height, so the label is not
		// cut off.
		if ( histogramOffset < textBounds.height() / 2 )
			histogramOffset += textBounds.height()/2;
		
		// The label is centred in the first slot, with its baseline half a text height below the
		// line.
		lockedCanvas.drawText( text, padding + ( barWidth - textBounds.width() ) / 2, textBounds.height() / 2 + histogramOffset, paint );
	}
	
	/* Returns a rectangle of the given size centered on ( x, y ) */
	public RectF rectAround( float width, float height, float x, float y ) {
		// Half sizes around the centre: width 100 and height 30 at (50, 200) give (0, 185, 100,
		// 215).
		float w2 = width / 2;
		float h2 = height / 2;
		return new RectF( x - w2, y - h2, w2 + x, h2 + y );
	}
	
	/* Loads the labels and colors of the current level */
	public void loadGroupData() {
		// Reloads on every call; drawChart uses foodGroupNames[level] as the title on levels 0 to
		// 9. Levels outside -1 to 4, and level 4 with a diet type other than 0 to 2, keep the
		// labels and colours already loaded.
		foodGroupNames = resources.getStringArray( R.array.food_groups );

		switch ( level ) {
			/*****************************************************
			 *             	Load Main Groups Level -1           *
			 *****************************************************/
			case -1:
				labelNames 	= resources.getStringArray( R.array.label_names );
				groupColors 		= resources.getIntArray( R.array.groups_color );
				groupMiddleColors	= resources.getIntArray( R.array.groups_color_middle );
	  			break;
			
			/*****************************************************
			 *             	Load Level 0                        *
			 *****************************************************/
			case 0:
				labelNames 	= resources.getStringArray( R.array.g_label_names );
				groupColors 		= resources.getIntArray( R.array.g_groups_color );
				groupMiddleColors	= resources.getIntArray( R.array.g_groups_color_middle );
				break;
		
			/*****************************************************
			 *             	Load Vegetables Level 1             *
			 *****************************************************/
			case 1:
				labelNames 	= resources.getStringArray( R.array.v_label_names );
				groupColors 		= resources.getIntArray( R.array.v_groups_color );
				groupMiddleColors	= resources.getIntArray( R.array.v_groups_color_middle );
				break;
				
			/*****************************************************
			 *             	Load Fruits Level 2	                *
			 *****************************************************/
			case 2:
				labelNames 	= resources.getStringArray( R.array.f_label_names );
				groupColors 		= resources.getIntArray( R.array.f_groups_color );
				groupMiddleColors	= resources.getIntArray( R.array.f_groups_color_middle );
				break;
				
			/*****************************************************
			 *             	Load Dairy Level 3	                *
			 *****************************************************/
			case 3:
				labelNames 	= resources.getStringArray( R.array.d_label_names );
				groupColors 		= resources.getIntArray( R.array.d_groups_color );
				groupMiddleColors	= resources.getIntArray( R.array.d_groups_color_middle );
				break;
				
			/*****************************************************
			 *           Load Meat, Eggs, Beans Level 4	        *
			 *****************************************************/
			case 4:
				switch ( dietType ) {
					case 0:
						labelNames 	= resources.getStringArray( R.array.m_label_names );
						groupColors 		= resources.getIntArray( R.array.m_groups_color );
						groupMiddleColors	= resources.getIntArray( R.array.m_groups_color_middle );
						break;
								
					case 1:
						labelNames 	= resources.getStringArray( R.array.m_label_names_ovoLacto );
						groupColors 		= resources.getIntArray( R.array.m_groups_color_ovoLacto );
						groupMiddleColors	= resources.getIntArray( R.array.m_groups_color_middle_ovoLacto );
						break;
						
					case 2:
						labelNames 	= resources.getStringArray( R.array.m_label_names_vegan );
						groupColors 		= resources.getIntArray( R.array.m_groups_color_vegan );
						groupMiddleColors	= resources.getIntArray( R.array.m_groups_color_middle_vegan );
						break;
						
				}
				break;
				
		}
	}
	
	/* Sets parameters */
	public void configure( int groupCount_, int barTop_, int margin_, int chartWidth_, int chartHeight_, float[] groupValues_, float[] groupMaxValues_, int layoutType_, int graphPadding_, int level_, boolean tutorial_, Activity activity_, int dietType_ ) {
		// The value arrays are kept by reference. Only in tutorial mode are copies saved, for the
		// last tutorial step to restore. Any exception is caught and dropped, leaving the fields
		// assigned up to that point.
		try {
			/* enable tutorial */
			tutorial = tutorial_;
			if ( tutorial ) {
				savedGroupValues = groupValues_.clone();
				savedGroupMaxValues = groupMaxValues_.clone();
			}
			// Resetting to -1 makes the tutorial start over, with demo data, on the next frame.
			step = -1;
			
			groupCount = groupCount_;
			barTop = barTop_;
			margin = margin_;
			chartWidth = chartWidth_;
			chartHeight = chartHeight_; 
			groupValues = groupValues_;
			level = level_;
			groupMaxValues = groupMaxValues_;
			layoutType = layoutType_;
			graphPadding = graphPadding_;
			hostActivity = activity_;
			dietType = dietType_;
			
			// Runs after level and dietType are assigned, since it reads both.
			loadGroupData();
		} catch ( Exception e ) {}
	}
	
	/**
	 * Replaces the value, goal, colour and label arrays with zero-filled arrays of barCount
	 * entries. loadGroupData then replaces labels and colours when the level is -1 to 4.
	 */
	public void allocateArrays( int barCount, Resources resources ) {
		groupValues = new float[ barCount ];
		groupMaxValues = new float[ barCount ];
		groupColors = new int[ barCount ];
		labelNames = new String[ barCount ];
		
		loadGroupData();
	}
	
	/* Function to update the 'running' state */
	public void setRunning( boolean run ) { 
		// running is volatile, so a change made from another thread is seen by the loop, which
		// stops after its current frame.
		running = run;
	}

	@Override
	public void run() {
		// Sleeps before each frame, then draws while holding the SurfaceHolder's lock. An
		// exception skips the rest of that frame and the loop continues.
		while ( running ) {
			lockedCanvas = null;
			try {
				if ( tutorial )
					sleep( 2300 );
				else
					sleep( 100 );
				
				// A null dirty rect locks the whole surface. If this returns null, drawChart
				// returns early, after its vegan slot copy.
				lockedCanvas = surfaceHolder.lockCanvas( null );
				synchronized ( surfaceHolder ) {
					drawChart( lockedCanvas );
				}
			} catch ( Exception e1 ) {

			} finally {
				// Posts only a canvas that was actually locked, even when drawing threw.
				if ( lockedCanvas != null ) 
					surfaceHolder.unlockCanvasAndPost( lockedCanvas );
			}
		}
	}
}
