package fr.belmerix.gind.workflow.deduction.domain.collaborative;

import java.util.ArrayList;
import java.util.List;

/**
 * One chosen solution per problem, in the order the problems are to be handled.
 */
public class Plan {

	private List<Solution> orderedSolutionForEachProblems = new ArrayList<>();

	public List<Solution> getOrderedSolutionForEachProblems() {
		return orderedSolutionForEachProblems;
	}
}
