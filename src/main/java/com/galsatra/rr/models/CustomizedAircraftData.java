/*
 * Holds a fixed list of placeholder keys and a Hashtable of string values stored under keys, plus
 * converters between those strings and ints, doubles and toggle states. Callers walk the key list
 * by index from 0 to getSizeForMasKey() minus 1.
 */
package com.galsatra.rr.models;

import java.util.Hashtable;

public class CustomizedAircraftData {

	private String mKeys[] = { "$VX$", "$VFE$", "$VY$", "$VLE$", "$VS0$",
			"$VLO$", "$VS1$", "$VMC$", "$VNO$", "$VYSE$", "$VNE$", "$VXSE$",
			"$VA$", "$VSSE$", "$VGLIDE$", "$OILCAP$", "$USELOAD$", "$OILMIN$",
			"$MAXBAGS$", "$MGW$", "$WINGLOAD$", "$VOLT$", "$PWRLOAD$", "$VAT$",
			"$RUNUPRPM$", "$ENDURANCE$", "$MAGDROP$", "$FUELCAPS$",
			"$MAGDIFF$", "$FUELCAPX$", "$MAXOILT$", "$USEFUELS$", "$MINOILP$",
			"$USEFUELX$", "$MAXOILP$", "$SVCEIL$", "$XWIND$", "$ENGINE$",
			"$PROPELLER$", "$WINGSPAN$", "$LENGTH$", "$HEIGHT$",
			"$CLIMBSPEED$", "$ENRCLIMBSPEED$", "$OILPRESS$", "$GPH$", "$HP$"

	};

	Hashtable<String, String> mCustomizedAircraftData = new Hashtable<String, String>();

	public String getKey(int i) {
		return mKeys[i];
	}

	public int getSizeForMasKey() {
		return mKeys.length;
	}

	public void clearByKey(String aKey) {
		if (mCustomizedAircraftData.containsKey(aKey))
			mCustomizedAircraftData.remove(aKey);
	}

	public void putDataInHashtable(String aKey, String aValue) {
		// Hashtable throws NullPointerException on a null value, so a null value is stored as an
		// empty string instead.
		if (aValue == null)
			mCustomizedAircraftData.put(aKey, "");
		else
			mCustomizedAircraftData.put(aKey, aValue);

	}

	public String getValueByKey(String aKey) {
		return mCustomizedAircraftData.get(aKey);
	}

	public boolean isToggleButtonChecked(String aValue) {
		// Any text other than "0", including "", counts as checked; a null argument throws.
		return (!aValue.equals("0")) ? true : false;

	}

	public int convertStringToInt(String aValue) {
		// An empty string gives -1; other non-numeric text makes parseInt throw
		// NumberFormatException.
		if ("".equals(aValue))
			return -1;
		return Integer.parseInt(aValue);
	}

	public double convertStringToDouble(String aValue) {
		if (aValue != null && !aValue.equals(""))
			return Double.parseDouble(aValue);
		return -1;
	}

	public String isToggleButtonChecked(boolean aValue) {
		return (aValue == false) ? "0" : "1";

	}
}
