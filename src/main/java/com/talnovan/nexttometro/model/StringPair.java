/*
 * Holds two strings and returns them by position.
 */
package com.talnovan.nexttometro.model;

public class StringPair {
	private String first, second;
	public StringPair(String first, String second) {
		this.first = first;
		this.second = second;
	}
	public String getSecond() {
		return second;
	}
	public String getFirst() {
		return first;
	}


}
