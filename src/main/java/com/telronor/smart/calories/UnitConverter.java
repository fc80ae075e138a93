/*
 * Rewrites imperial measures inside a text as metric ones, such as "1 oz" to grams or "2-3 oz" to
 * a gram range. For each imperial name in turn it finds the unit and scans backwards for the
 * amount in front of it. That amount may be a plain number, a fraction like 1/2, a mixed number
 * like 1-1/2 or a range like 2-3. The amount is parsed and multiplied by the unit's factor, and
 * the rounded result and the metric name are spliced back into the text.
 */
package com.telronor.smart.calories;

public class UnitConverter {

	/**
	 * The five arrays are parallel by index. "fl oz" comes before "oz", so a fluid amount is
	 * converted to ml before the "oz" pass could treat it as a weight.
	 */
	private static String[] imperialNames = {"per fl oz", "fl oz", "oz", "\")", "\" ", "\"", "per lb", "lb", "pint"};
	private static String[] metricNames = {"per 100 ml", " ml", " g.", " cm)", " cm ", " cm ", "per kg", "  kg", " ml"};
	private static String[] alternateMetricNames = {"per 30 ml", " ml", " g.", " cm)", " cm ", " cm ", " per kg", "  kg", " ml"};
	private static float[] conversionFactors = {3.3814023f, 29.57353f, 28.34f, 2.54f, 2.54f, 2.54f, 2.2051f, .4535f, 473.176f};
	/**
	 * With flag 1, the backward scan skips the one character just before the unit, such as the
	 * space in "1 oz"; with flag 0, it starts at the unit's own first character.
	 */
	private static int[] singleUnitFlags = {1, 1, 1, 0, 0, 0, 1, 1, 1};
	
	private static String SPACE    = " ";
	private static String OPEN_PAREN = "(";
	private static String SLASH    = "/";
	private static String DASH     = "-";
	private static String COMMA    = ",";
	
	public static String convertUnits(String measure) {
		for (int i=0; i<imperialNames.length; i++) {
			boolean problem = false;
			
			// Each pass converts one occurrence. Setting problem ends the loop when an occurrence
			// cannot be converted, since the unchanged text would otherwise match again forever.
			while (measure.contains(imperialNames[i]) && !problem) {
				int amountEnd = 0;
				String numerator = "";
				int measure1 = 0;
				boolean unitFound = false;
				int m;
				// locate the imperial unit
				for (m=0; m<measure.length()-imperialNames[i].length()+1 && !unitFound; m++) {
					if (measure.substring(m, m+imperialNames[i].length()).equals(imperialNames[i])) {
						unitFound = true;
						measure1 = m;
					}
				}
				
				// After the search, m is one past the unit's start, so for "1 oz" (unit at 2, flag
				// 1) e is 1, the space; for "oz" at the start, e is -1.
				int e = m - 1 - singleUnitFlags[i];
				int amountBegin = 0;
				String denominator = "";
				String separator = "";
				String wholePart = "";
				boolean foundSeparator = false;
				// With no character before the unit (e is -1), there is no amount to convert.
				if (e >= 0) {
					measure.substring(e, e+1);
					int measure2 = 0;
					boolean separatorFound = false;
					// scan backwards for the amount in front of the unit
					for (e=e-singleUnitFlags[i]; e>=0&&separatorFound==false; e--) {
						String digit = measure.substring(e, e+1);						
						if (denominator.length() == 0 && (digit.equals(OPEN_PAREN) || digit.equals(SPACE))) {
							denominator = measure.substring(e+1, measure1);
							amountBegin = e;
						}
						// A slash marks a fraction: the text from after it up to the unit becomes
						// the denominator, and measure2 records the slash position.
						if (digit.equals(SLASH)) {
							denominator = measure.substring(e+1, measure1);
							amountBegin = e;
							measure2 = e;
						}						
						// A dash after a slash splits a mixed number such as 1-1/2: the text
						// between dash and slash is the numerator, and amountEnd records the dash.
						if (measure2 > 0 && digit.equals(DASH)) {
							numerator = measure.substring(e+1, measure2);
							amountEnd = e;
							amountBegin = e;
						}						
						if (digit.equals(COMMA) || digit.equals(SPACE) || digit.equals(OPEN_PAREN) || 
							e==0 || (digit.equals(DASH) && measure2 == 0)) {
							if (e > 0) {
								separator = digit;
								amountBegin = e;
								separatorFound = true;
							}
							else {
								separatorFound = true;
								amountBegin = e;
							}
						}					
						// A dash with no slash seen marks a range such as 2-3: the upper end goes
						// into denominator, and the lower end is later taken as numerator.
						if (measure2==0 && digit.equals(DASH)) {
							if (e-1 >= 0) {
								if (!measure.substring(e-1, e).equals("\"")) { // exclude measures like 1"-1 cm
									denominator = measure.substring(e+1, measure1);
									foundSeparator = true;
									measure2 = e;
									amountBegin = e;
									// the lower end lies before the dash: the scan goes on
									separatorFound = false;
									separator = "";
								}
							}
						}
					}
					
					// The loop stops one before the separator, so adding the separator's length
					// makes e+1 the first character of the amount.
					e = e + separator.length();
					amountBegin = amountBegin + separator.length();
					
					if (measure2 > 0 && amountEnd==0) {
						numerator = measure.substring(e+1, measure2);
					}
					else if (measure2 > 0 && amountEnd > 0) {
						wholePart = measure.substring(e+1, amountEnd);
					}
					else if (measure2 == 0 && measure1 > 0) {
						// For a plain number, m returns to the unit's start, and the amount runs
						// from amountBegin up to the skipped character, giving "1" for "1 oz".
						m--;
						denominator = measure.substring(amountBegin, m-singleUnitFlags[i]);
					}
				}	
				
				if (amountEnd > 0) {
					wholePart = measure.substring(e+1, amountEnd);
				}	
				
				float convertedNumberTop = 0.0f;
				float convertedNumberBottom = 0.0f;
				float number = 0.0f;
				
				try  {  
					float convertedWhole;
					if (wholePart.length() > 0) {
						convertedWhole = Float.parseFloat(wholePart);
					}
					else {
						convertedWhole = 0;
					}
					if (numerator.length() > 0) {
						convertedNumberTop = Float.parseFloat(numerator);
					}
					else {
						convertedNumberTop = 0;
					}
					if (denominator.length() > 0) {
						convertedNumberBottom = Float.parseFloat(denominator);
					}
					else {
						convertedNumberBottom = 0;
					}					
					if (convertedWhole > 0){
						number = convertedWhole + (convertedNumberTop / convertedNumberBottom);
					}
					else if (convertedNumberTop > 0) {
						number = convertedNumberTop / convertedNumberBottom;						
					}
					else {
						number = convertedNumberBottom;
					}
				}  
				catch(Exception e1) {
					// the amount cannot be parsed; only swap the unit name when it stands alone
					if (amountBegin > 0) {
						// When the character before amountBegin is a space or parenthesis and the
						// unit is followed by a space, parenthesis or the end of the text, only
						// the unit name is swapped for its alternate metric name.
						int textLength = measure.length();
						int prefixEndIndex = measure1 + imperialNames[i].length();
						
						String prefixEnd = "";
						String prefixBegin = measure.substring(amountBegin-1, amountBegin);
						if (prefixEndIndex < textLength) {
							prefixEnd = measure.substring(prefixEndIndex, prefixEndIndex+1);
						}
						
						if ((prefixBegin.equals(SPACE) || prefixBegin.equals(OPEN_PAREN)) && 
							(prefixEnd.equals(SPACE) || prefixEnd.equals(OPEN_PAREN) || prefixEnd.length() == 0)) {
							measure = measure.replace(imperialNames[i], alternateMetricNames[i]);
						}
					}					
					
					e = -2;
					convertedNumberBottom = 0;					
					problem = true;
					number = 0.0f;
				}
				
				// A zero bottom value means no amount was found, as for "oz" alone, so nothing is
				// converted and the loop ends.
				if (convertedNumberBottom == 0) {
					problem = true;
					e = -2;
				}
				
				if (e >= -1){
					String measureBackup = measure.substring(amountBegin, measure1);
					String replaceString = "";
					
					// convert
					if (!foundSeparator) {
						float base = number * conversionFactors[i]; 
						String baseString = "";

						int digits = 0;
						// A positive result up to 100 keeps one decimal place, and a larger one
						// keeps none; for example, 1 oz gives 28.34, rounded to one place.
						if (2 - base/100 > 0) {
							digits = (int) (2 - base/100);
						}
						baseString = String.valueOf(AppUtils.roundTo(base, digits));
						if(digits == 0){
							// With no decimal places, the last two characters of the string form
							// are dropped, such as the ".0" of a value like 250.0.
							baseString = baseString.substring(0, baseString.length()-2);
						}
						
						replaceString = baseString;
					}
					else {
						float topOfFraction = convertedNumberTop * conversionFactors[i];
						String topOfFractionString = "";

						int digits = 0;
						if (2 - topOfFraction/100 > 0) {
							digits = (int) (2 - topOfFraction/100);
						}
						topOfFractionString = String.valueOf(AppUtils.roundTo(topOfFraction, digits));
						if(digits == 0){
							topOfFractionString = topOfFractionString.substring(0, topOfFractionString.length()-2);
						}

						float bottomOfFraction = convertedNumberBottom * conversionFactors[i];
						String bottomOfFractionString = "";

						digits = 0;
						if (2 - bottomOfFraction/100 > 0) {
							digits = (int) (2 - bottomOfFraction/100);
						}
						bottomOfFractionString = String.valueOf(AppUtils.roundTo(bottomOfFraction, digits));
						if(digits == 0){
							bottomOfFractionString = bottomOfFractionString.substring(0, bottomOfFractionString.length()-2);
						}
						
						replaceString = topOfFractionString + "-" + bottomOfFractionString;
					}
					
					String measurePrefix = measure.substring(0, amountBegin-separator.length());
					String keep = measure.substring(amountBegin, imperialNames[i].length()+measure1);
					String measurePostfix = measure.substring(measure1+imperialNames[i].length(), measure.length());
					// Only the amount-and-unit text is replaced, and the prefix, separator and
					// postfix are put back around it.
					keep = keep.replace(measureBackup+imperialNames[i], replaceString+metricNames[i]);
					measure = measurePrefix + separator + keep + measurePostfix;
				}
			}
		}
		
		return measure;
	}
}
