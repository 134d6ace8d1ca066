package com.talnovan.nexttometro.stations;

/**
 * Rewrites known station-name variants to one fixed spelling. Matching trims the input and ignores
 * case.
 */
public class StationNameMapper {

	public StationNameMapper(){
		
	}

	/**
	 * Null input returns null. A matched name gets its fixed replacement whatever the input case,
	 * e.g. " jasola " gives "JASOLA APOLLO". Output case is not uniform: "Chhattarpur" comes back
	 * in mixed case and the rest in upper case.
	 */
	public String normalizeStationName(String stationName) {
		String tempStationName = null;
		if (stationName != null) {
			if (stationName.toString().trim()
					.equalsIgnoreCase("QUTUB MINAR".toString())) {

				tempStationName = "QUTAB MINAR";
			} else if ((stationName.toString().trim())
					.equalsIgnoreCase("CHATTARPUR".toString())) {
				tempStationName = "Chhattarpur";

			} else if ((stationName.toString().trim())
					.equalsIgnoreCase("NEELAM CHOWK AJRONDA".toString())) {
				tempStationName = "AJRONDA";

			} else if ((stationName.toString().trim())
					.equalsIgnoreCase("ARJANGARH".toString())) {
				tempStationName = "ARJAN GARH";

			} else if ((stationName.toString().trim())
					.equalsIgnoreCase("VODAFONE BELVEDERE TOWERS".toString())) {
				tempStationName = "BELVEDERE TOWERS";

			} else if ((stationName.toString().trim())
					.equalsIgnoreCase("INDUSIND BANK CYBER CITY RAPID"
							.toString())) {
				tempStationName = "CYBER CITY";

			} else if ((stationName.toString().trim())
					.equalsIgnoreCase("DWARKA SECTOR 08".toString())) {
				tempStationName = "DWARKA SECTOR 8";

			} else if ((stationName.toString().trim())
					.equalsIgnoreCase("DWARKA SECTOR 09".toString())) {
				tempStationName = "DWARKA SECTOR 9";

			} else if ((stationName.toString().trim())
					.equalsIgnoreCase("OLD FARIDABAD".toString())) {
				tempStationName = "FARIDABAD OLD";

			} else if ((stationName.toString().trim())
					.equalsIgnoreCase("JAHANGIR PURI".toString())) {
				tempStationName = "JAHANGIRPURI";

			} else if ((stationName.toString().trim())
					.equalsIgnoreCase("JASOLA".toString())) {
				// Only the whole trimmed string must match, so "JASOLA APOLLO" itself passes
				// through unchanged rather than being extended again.
				tempStationName = "JASOLA APOLLO";

			} else if ((stationName.toString().trim())
					.equalsIgnoreCase("JLN STADIUM".toString())) {
				tempStationName = "JAWAHARLAL NEHRU STADIUM";

			} else if ((stationName.toString().trim())
					.equalsIgnoreCase("KANHIYA NAGAR".toString())) {
				tempStationName = "KANHAIYA NAGAR";

			} else if ((stationName.toString().trim()).equalsIgnoreCase(
					"MAYUR VIHAR PHASE 1".toString())) {
				tempStationName = "MAYUR VIHAR - I";

			} else if ((stationName.toString().trim())
					.equalsIgnoreCase("MODELTOWN".toString())) {
				tempStationName = "MODEL TOWN";

			} else if ((stationName.toString().trim()).equalsIgnoreCase(
					"MICROMAX MOULSARI AVENUE RAPID".toString())) {
				tempStationName = "MOULSARI AVENUE";

			} else if ((stationName.toString().trim()).equalsIgnoreCase(
					"N.H.P.C. CHOWK".toString())) {
				tempStationName = "NHPC CHOWK";

			} else if ((stationName.toString().trim())
					.equalsIgnoreCase("PEERAGARHI".toString())) {
				tempStationName = "PEERA GARHI";

			} else if ((stationName.toString().trim())
					.equalsIgnoreCase("PHASE 2 RAPID".toString())) {
				tempStationName = "PHASE 2";

			} else if ((stationName.toString().trim())
					.equalsIgnoreCase("PHASE 3 RAPID".toString())) {
				tempStationName = "PHASE 3";

			} else if ((stationName.toString().trim())
					.equalsIgnoreCase("PITAM PURA".toString())) {
				tempStationName = "PITAMPURA";

			} else if ((stationName.toString().trim())
					.equalsIgnoreCase("PUL BANGASH".toString())) {
				tempStationName = "PULBANGASH";

			} else if ((stationName.toString().trim())
					.equalsIgnoreCase("R K ASHRAM MARG".toString())) {
				tempStationName = "RAMAKRISHNA ASHRAM MARG";

			} else if ((stationName.toString().trim())
					.equalsIgnoreCase("ROHINI SECTOR 18".toString())) {
				tempStationName = "ROHINI SECTOR - 18";

			} else if ((stationName.toString().trim())
					.equalsIgnoreCase("SATGURU RAM SINGH MARG".toString())) {
				tempStationName = "SATGURU RAMSINGH MARG";

			} else if ((stationName.toString().trim())
					.equalsIgnoreCase("SECTOR 28".toString())) {
				tempStationName = "SECTOR-28";

			} else if ((stationName.toString().trim())
					.equalsIgnoreCase("SIKANDERPUR".toString())) {
				tempStationName = "SIKANDARPUR";

			} else if ((stationName.toString().trim())
					.equalsIgnoreCase("SIKANDERPUR RAPID".toString())) {
				// Matching is on the whole string, so the plain and rapid Sikanderpur names cannot
				// collide and branch order does not matter here.
				tempStationName = "SIKANDERPUR (RAPID METRO)";

			} else if ((stationName.toString().trim())
					.equalsIgnoreCase("ESCORTS MUJESAR".toString())) {
				tempStationName = "ESCORT MUJESAR";

			} else if ((stationName.toString().trim())
					.equalsIgnoreCase("ANAND VIHAR ISBT".toString())) {
				tempStationName = "ANAND VIHAR";

			} else if ((stationName.toString().trim())
					.equalsIgnoreCase("HUDA CITY CENTER".toString())) {
				tempStationName = "HUDA CITY CENTRE";

			} else if ((stationName.toString().trim())
					.equalsIgnoreCase("VISHWAVIDYALAYA".toString())) {
				tempStationName = "VISHWA VIDYALAYA";

			} else {
				// The unmatched name is returned as given, untrimmed and in its original case, so
				// callers may still see surrounding spaces.
				tempStationName = stationName;

			}
		}
		return tempStationName;
	}
}
