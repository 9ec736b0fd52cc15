/*
 * Computes and checks Luhn mod N check characters, where N is the alphabet length and a
 * character's value is its index in the alphabet. checksum walks the string from the right,
 * doubling every second value and adding its base-N digits. validate accepts a sum of 0 mod N, and
 * generate returns the character that makes the string valid once appended.
 */
package com.norteto.plates.license;

import org.apache.commons.lang.StringUtils;

/**
 * Luhn mod N algorithm over the given alphabet.
 */
public class LuhnAlgorithm {

    private final char[] digits;

    public LuhnAlgorithm(String digits) {
        this(digits.toCharArray());
    }

    public LuhnAlgorithm(char[] digits) {
        this.digits = digits;
    }

    private char toDigit(int value) {
        // value must be in 0..modulus()-1.
        return digits[value];
    }

    private int toValue(char digit) {
        for (int i = 0; i < digits.length; i++) {
            if (digits[i] == digit) {
                return i;
            }
        }
        // Characters outside the alphabet end up here; validate turns this into false, while
        // generate lets it propagate.
        throw new IllegalArgumentException();
    }

    private int modulus() {
        return digits.length;
    }

    private int checksum(String string) {
        int sum = 0;
        boolean doDouble = false;
        for (char c : StringUtils.reverse(string).toCharArray()) {
            int value = doDouble ? toValue(c) * 2 : toValue(c);
            // Adds the base-N digits of the value. Example with N = 32: 'Z' is 25, doubled to 50,
            // and adds 50/32 + 50%32 = 1 + 18 = 19.
            sum += value / modulus() + value % modulus();
            doDouble = !doDouble;
        }
        return sum % modulus();
    }

    public boolean validate(String string) {
        try {
            return checksum(string) == 0;
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    public char generate(String string) {
        // Appending digit 0 shifts the doubling so positions match the final string; the outer %
        // maps a checksum of 0 to 0 rather than N.
        int checksum = checksum(string + toDigit(0));
        int remainder = (modulus() - checksum) % modulus();
        return toDigit(remainder);
    }
}
