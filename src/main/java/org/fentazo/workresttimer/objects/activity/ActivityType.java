package org.fentazo.workresttimer.objects.activity;

public enum ActivityType {
	/**
	 * Stored strings are parsed back with valueOf, so each must equal its name.
	 */
	WORK("WORK"),
	BREAK("BREAK");

	private final String state;

	ActivityType(String state) {
		this.state = state;
	}

	@Override
	public String toString() {
		return this.state;
	}
}
