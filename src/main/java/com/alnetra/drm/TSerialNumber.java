package com.alnetra.drm;

/**
 * Licence check stand-in: the serial number scheme is not in this source, so every number is
 * refused. The text is kept as entered, so it can be saved and read back.
 */
public class TSerialNumber {

	public void Set(String aPassword, String aConfirmPassword) {
		iText = aPassword + aConfirmPassword;
	}

	public void Set(String aText) {
		iText = aText;
	}

	public String AsText() {
		return iText;
	}

	public boolean IsValid() {
		return false;
	}

	public boolean IsOem() {
		return false;
	}

	private String iText = "";

}
