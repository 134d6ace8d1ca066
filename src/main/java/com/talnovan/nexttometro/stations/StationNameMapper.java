/*
 * Maps station names written one way to the spelling used elsewhere. The input is trimmed and
 * matched, ignoring case, against a fixed list. Names not in the list pass through unchanged, and
 * the class holds no state.
 */
package com.talnovan.nexttometro.stations;

public class StationNameMapper {

	/**
	 * Nothing to set up; any instance gives the same results.
	 */
	public StationNameMapper(){
		
	}

	/**
	 * Each branch compares the trimmed name, ignoring case, with one whole key. So " jasola "
	 * gives "JASOLA APOLLO", while "JASOLA 2" falls through. Because keys are whole strings,
	 * "SIKANDERPUR" and "SIKANDERPUR RAPID" map separately. Null input returns null.
	 */
	public String normalizeStationName(String stationName) {
		String tempStationName = null;
		if (stationName != null) {
			if (stationName.trim()
					.equalsIgnoreCase("QUTUB MINAR")) {

				tempStationName = "QUTAB MINAR";
			} else if ((stationName.trim())
					.equalsIgnoreCase("CHATTARPUR")) {
				// Unlike the other replacements this one is mixed case, so exact comparisons see
				// "Chhattarpur".
				tempStationName = "Chhattarpur";

			} else if ((stationName.trim())
					.equalsIgnoreCase("NEELAM CHOWK AJRONDA")) {
				tempStationName = "AJRONDA";

			} else if ((stationName.trim())
					.equalsIgnoreCase("ARJANGARH")) {
				tempStationName = "ARJAN GARH";

			} else if ((stationName.trim())
					.equalsIgnoreCase("VODAFONE BELVEDERE TOWERS")) {
				tempStationName = "BELVEDERE TOWERS";

			} else if ((stationName.trim())
					.equalsIgnoreCase("INDUSIND BANK CYBER CITY RAPID")) {
				tempStationName = "CYBER CITY";

			} else if ((stationName.trim())
					.equalsIgnoreCase("DWARKA SECTOR 08")) {
				tempStationName = "DWARKA SECTOR 8";

			} else if ((stationName.trim())
					.equalsIgnoreCase("DWARKA SECTOR 09")) {
				tempStationName = "DWARKA SECTOR 9";

			} else if ((stationName.trim())
					.equalsIgnoreCase("OLD FARIDABAD")) {
				tempStationName = "FARIDABAD OLD";

			} else if ((stationName.trim())
					.equalsIgnoreCase("JAHANGIR PURI")) {
				tempStationName = "JAHANGIRPURI";

			} else if ((stationName.trim())
					.equalsIgnoreCase("JASOLA")) {
				tempStationName = "JASOLA APOLLO";

			} else if ((stationName.trim())
					.equalsIgnoreCase("JLN STADIUM")) {
				tempStationName = "JAWAHARLAL NEHRU STADIUM";

			} else if ((stationName.trim())
					.equalsIgnoreCase("KANHIYA NAGAR")) {
				tempStationName = "KANHAIYA NAGAR";

			} else if ((stationName.trim()).equalsIgnoreCase(
					"MAYUR VIHAR PHASE 1")) {
				tempStationName = "MAYUR VIHAR - I";

			} else if ((stationName.trim())
					.equalsIgnoreCase("MODELTOWN")) {
				tempStationName = "MODEL TOWN";

			} else if ((stationName.trim()).equalsIgnoreCase(
					"MICROMAX MOULSARI AVENUE RAPID")) {
				tempStationName = "MOULSARI AVENUE";

			} else if ((stationName.trim()).equalsIgnoreCase(
					"N.H.P.C. CHOWK")) {
				tempStationName = "NHPC CHOWK";

			} else if ((stationName.trim())
					.equalsIgnoreCase("PEERAGARHI")) {
				tempStationName = "PEERA GARHI";

			} else if ((stationName.trim())
					.equalsIgnoreCase("PHASE 2 RAPID")) {
				tempStationName = "PHASE 2";

			} else if ((stationName.trim())
					.equalsIgnoreCase("PHASE 3 RAPID")) {
				tempStationName = "PHASE 3";

			} else if ((stationName.trim())
					.equalsIgnoreCase("PITAM PURA")) {
				tempStationName = "PITAMPURA";

			} else if ((stationName.trim())
					.equalsIgnoreCase("PUL BANGASH")) {
				tempStationName = "PULBANGASH";

			} else if ((stationName.trim())
					.equalsIgnoreCase("R K ASHRAM MARG")) {
				tempStationName = "RAMAKRISHNA ASHRAM MARG";

			} else if ((stationName.trim())
					.equalsIgnoreCase("ROHINI SECTOR 18")) {
				tempStationName = "ROHINI SECTOR - 18";

			} else if ((stationName.trim())
					.equalsIgnoreCase("SATGURU RAM SINGH MARG")) {
				tempStationName = "SATGURU RAMSINGH MARG";

			} else if ((stationName.trim())
					.equalsIgnoreCase("SECTOR 28")) {
				tempStationName = "SECTOR-28";

			} else if ((stationName.trim())
					.equalsIgnoreCase("SIKANDERPUR")) {
				tempStationName = "SIKANDARPUR";

			} else if ((stationName.trim())
					.equalsIgnoreCase("SIKANDERPUR RAPID")) {
				// The Rapid variant keeps the original spelling plus a suffix, while plain
				// SIKANDERPUR becomes SIKANDARPUR.
				tempStationName = "SIKANDERPUR (RAPID METRO)";

			} else if ((stationName.trim())
					.equalsIgnoreCase("ESCORTS MUJESAR")) {
				tempStationName = "ESCORT MUJESAR";

			} else if ((stationName.trim())
					.equalsIgnoreCase("ANAND VIHAR ISBT")) {
				tempStationName = "ANAND VIHAR";

			} else if ((stationName.trim())
					.equalsIgnoreCase("HUDA CITY CENTER")) {
				tempStationName = "HUDA CITY CENTRE";

			} else if ((stationName.trim())
					.equalsIgnoreCase("VISHWAVIDYALAYA")) {
				tempStationName = "VISHWA VIDYALAYA";

			} else {
				// Returns the input as given, untrimmed and in its original case; for example,
				// "Rajiv Chowk " keeps its trailing space.
				tempStationName = stationName;

			}
		}
		return tempStationName;
	}
}
