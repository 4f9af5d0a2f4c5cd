package fr.belmerix.gind.workflow.deduction.domain.collaborative;

import fr.belmerix.gind.workflow.deduction.domain.collaborative.context.Function;

/**
 * Solves a problem by its main function and every function that the main one implies, needs or
 * supports.
 */
public class Solution {

	private Problem problem = null;
	private Function mainFunction = null;

	public Solution(Problem problem, Function mainFunction) {
		this.problem = problem;
		this.mainFunction = mainFunction;
	}

	public Problem getProblem() {
		return problem;
	}

	public Function getMainFunction() {
		return mainFunction;
	}
}
