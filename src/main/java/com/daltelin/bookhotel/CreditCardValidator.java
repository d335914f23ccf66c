/*
 * Strips spaces and dashes from a card number, names its scheme from the leading digits and the
 * length, and accepts it only when a scheme matched and the Luhn sum checks. getType reports the
 * scheme found by the last call.
 */
package com.daltelin.bookhotel;

/**
 * Checks a card number with the Luhn sum and names its type from the prefix and length.
 */
public class CreditCardValidator {

	public static final String VISA = "VISA";
	public static final String MASTERCARD = "MASTERCARD";
	public static final String AMEX = "AMEX";
	public static final String DINERS = "DINERS";

	private String type;

	public boolean CreditCardValidate(String number) {
		// Reset on each call, so a number with letters, or with no matching prefix and length,
		// leaves getType null.
		type = null;
		String digits = number.replaceAll("[ -]", "");
		if (!digits.matches("[0-9]+")) {
			return false;
		}
		int len = digits.length();
		if (digits.startsWith("4") && (len == 13 || len == 16)) {
			type = VISA;
		} else if (digits.matches("5[1-5].*") && len == 16) {
			type = MASTERCARD;
		} else if (digits.matches("3[47].*") && len == 15) {
			type = AMEX;
		} else if (digits.matches("(30[0-5]|36|38).*") && len == 14) {
			type = DINERS;
		}
		return type != null && luhn(digits);
	}

	public String getType() {
		return type;
	}

	/**
	 * Doubles every second digit from the right and folds results over 9 (7 doubles to 14, counted
	 * as 5). For 4111111111111111 the sum is 8 from the doubled 4, plus 14 from seven doubled 1s,
	 * plus 8 from the undoubled 1s, which is 30, so it passes.
	 */
	private static boolean luhn(String digits) {
		int sum = 0;
		boolean twice = false;
		for (int i = digits.length() - 1; i >= 0; i--) {
			int d = digits.charAt(i) - '0';
			if (twice) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
			twice = !twice;
		}
		return sum % 10 == 0;
	}
}
