/*
 * Defines the two activity kinds; each constant's toString text equals its own name, so valueOf
 * turns stored strings back into constants.
 */
package org.fentazo.workresttimer.objects.activity;

public enum ActivityType {
	WORK("WORK"),
	BREAK("BREAK");

	private final String type;

	ActivityType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return this.type;
	}
}
