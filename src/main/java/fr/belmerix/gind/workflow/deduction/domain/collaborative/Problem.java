/*
 * Holds a problem's objective text, which each task of its solution copies.
 */
package fr.belmerix.gind.workflow.deduction.domain.collaborative;

public class Problem {

	private String objective = null;

	public Problem(String objective) {
		this.objective = objective;
	}

	public String getObjective() {
		return objective;
	}
}
