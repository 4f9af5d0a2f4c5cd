/*
 * Carries a solution from ChocoPlanner.solve together with the function and agent arrays it was
 * built from, so callers can read each function's variables; the references are stored as given.
 */
package fr.belmerix.gind.workflow.deduction.domain.collaborative.solver.choco;

import org.chocosolver.solver.Solution;

public class ChocoResult {
    private Solution solution = null;
    private ChocoFunction[] chocoFunctions = null;
    private ChocoAgent[] chocoAgents = null;

    public ChocoResult(Solution solution, ChocoFunction[] chocoFunctions, ChocoAgent[] chocoAgents) {
        this.solution = solution;
        this.chocoFunctions = chocoFunctions;
        this.chocoAgents = chocoAgents;
    }

    public Solution getSolution() {
        return solution;
    }

    public ChocoFunction[] getChocoFunctions() {
        return chocoFunctions;
    }

    public ChocoAgent[] getChocoAgents() {
        return chocoAgents;
    }
}
