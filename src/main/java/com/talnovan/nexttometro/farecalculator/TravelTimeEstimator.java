/*
 * Estimates travel minutes by dividing the distance by 0.533 and rounding to a whole number, e.g.
 * 5.5 km gives 10.
 */
package com.talnovan.nexttometro.farecalculator;

import java.text.DecimalFormat;

public class TravelTimeEstimator {
	
	
	 Double roundedValue;

	public int estimateMinutes(Double distanceKm) {		
		
		roundedValue = distanceKm / .533;
		
		// Pattern "#" rounds half to even and prints no grouping, so parseDouble reads the text
		// back unchanged.
		DecimalFormat decimalFormat = new DecimalFormat("#");
		roundedValue = Double.parseDouble(decimalFormat.format(roundedValue));
		
		return roundedValue.intValue();
	}

}
