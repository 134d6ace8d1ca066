/*
 * Data holder for one station, filled through setters. Only line, stationCode, stopType and the
 * English and Hindi names have getters here; the other fields have only setters. The route adapter
 * and the interchange count in FareCalculatorDetailActivity treat stopType 1 as a junction and use
 * line as a 1-based line number.
 */
package com.talnovan.nexttometro.farecalculator;

/**
 * Station Info
*/
public class StationInfo {

	/*
	 * This is a MODEL class for Station.
	* */
	
	int index, line, zone, stopType, stationCode,  sequence;
	int xCord, yCord, isUnderGround;
	double travelDistance, fareFactor;
	double longitude, latitude;
	String englishName;
	String hindiName;  
	String displayName;
	String connectedLines;
	
	public void setTravelDistance(double travelDistance) {
		this.travelDistance = travelDistance;
	}

	public void setFareFactor(double fareFactor) {
		this.fareFactor = fareFactor;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	/**
	 * RouteListAdapter subtracts one from this to index its icon array, so it must lie between 1
	 * and 7 for any station that is displayed.
	 */
	public int getLine() {
		return line;
	}
	public void setLine(int line) {
		this.line = line;
	}
	
	public int getStationCode() {
		return stationCode;
	}
	
	public String getEnglishName() {
		return englishName;
	}
	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}
	
	public void setStationCode(int stationCode) {
		this.stationCode = stationCode;
	}
	
	public void setZone(int zone) {
		this.zone = zone;
	}
	public String getHindiName() {
		return hindiName;
	}
	public void setHindiName(String hindiName) {
		this.hindiName = hindiName;
	}
	/**
	 * Value 1 marks a junction; every other value is drawn as a station on a single line.
	 */
	public int getStopType() {
		return stopType;
	}
	public void setStopType(int stopType) {
		this.stopType = stopType;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	public void setXCord(int xCord) {
		this.xCord = xCord;
	}
	public void setYCord(int yCord) {
		this.yCord = yCord;
	}
	public void setIsUnderGround(int isUnderGround) {
		this.isUnderGround = isUnderGround;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setConnectedLines(String connectedLines) {
		this.connectedLines = connectedLines;
	}


	
}
