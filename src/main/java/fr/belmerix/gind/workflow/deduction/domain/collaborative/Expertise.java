package fr.belmerix.gind.workflow.deduction.domain.collaborative;

/**
 * How well an actor performs a function, from 0 to 1.
 */
public class Expertise {

	private double value = 0;

	public Expertise(double value) {
		this.value = value;
	}

	public double getValue() {
		return value;
	}
}
