/*
 * Holds only an empty main method and is not a fragment.
 */
package com.daltelin.bookhotel;

public class HotelDescriptionFragment {
	    public static void main(String[] args) {
	    }
}
