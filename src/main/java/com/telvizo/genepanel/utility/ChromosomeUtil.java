package com.telvizo.genepanel.utility;

/**
 * The chromosome names that rules may use.
 */
public class ChromosomeUtil {

	public static String[] getChrNames() {
		String[] names = new String[24];
		for (int i = 1; i <= 22; i++) {
			names[i - 1] = "chr" + i;
		}
		names[22] = "chrX";
		names[23] = "chrY";
		return names;
	}
}
