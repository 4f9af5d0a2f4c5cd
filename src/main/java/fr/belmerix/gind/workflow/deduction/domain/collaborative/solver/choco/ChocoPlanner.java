/*
 * Builds and solves a constraint model that assigns each function to exactly one agent and places
 * it in time within a makespan. The constructor creates agents and functions on one shared Model,
 * so functions have tasks and agent variables before anything refers to them. It then posts
 * precedences, support spans, per-agent cumulatives, skill channeling, per-location exclusions, a
 * global cumulative and a skill total. solve searches once and wraps the outcome in a ChocoResult,
 * or returns null.
 */
package fr.belmerix.gind.workflow.deduction.domain.collaborative.solver.choco;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.chocosolver.solver.Model;
import org.chocosolver.solver.Solution;
import org.chocosolver.solver.constraints.Constraint;
import org.chocosolver.solver.variables.BoolVar;
import org.chocosolver.solver.variables.IntVar;
import org.chocosolver.solver.variables.Task;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChocoPlanner {
    private static Logger LOG = LoggerFactory.getLogger(ChocoPlanner.class.getName());

    Model model = null;

    ChocoFunction[] chocoFunctions = null;
    ChocoAgent[] chocoAgents = null;
    IntVar valueSkill = null;

    /**
     * succFunct and supportFunct are indexed function by function, and skillsEval agent by skill;
     * skillRequired[i] must be a valid column of every skillsEval row.
     */
    public ChocoPlanner(int nbAgents, int nbSite, int nbFunct, int makespan, int[] duration, int[] functLocations, int[] skillRequired, int[] priorities, int[][] skillsEval, int[][] succFunct, int[][] supportFunct) throws Exception {
        model = new Model("RIOPlan");
        // Transpose of succFunct: succFunct[0][2] = 1 (0 before 2) gives precFunct[2][0] = 1, so
        // function 0 becomes an ancestor of function 2.
        int[][] precFunct = new int[nbFunct][nbFunct];
        for (int i = 0; i < nbFunct; i++) {
            for (int j = 0; j < nbFunct; j++) {
                precFunct[i][j] = succFunct[j][i];
            }
        }
        // build a decision variable assignFunctToAg[i][j] to assign a function to an agent
        BoolVar[][] assignFunctToAg = model.boolVarMatrix("assignFunctToAg", nbFunct, nbAgents);
        for (int i = 0; i < nbFunct; i++) {
            model.sum(assignFunctToAg[i], "=", 1).post();
        }
        // duplicate the assignment variable to consider an assignment from the agent's perspective
        BoolVar[][] assignAgToFunct = new BoolVar[nbAgents][nbFunct];
        for (int i = 0; i < nbFunct; i++) {
            for (int j = 0; j < nbAgents; j++) {
                assignAgToFunct[j][i] = assignFunctToAg[i][j];
            }
        }
        // the agents
        chocoAgents = new ChocoAgent[nbAgents];
        for (int i = 0; i < nbAgents; i++) {
            chocoAgents[i] = new ChocoAgent(i, skillsEval[i], model);
        }
        // the functions
        chocoFunctions = new ChocoFunction[nbFunct];
        for (int i = 0; i < nbFunct; i++) {
            chocoFunctions[i] = new ChocoFunction(i, skillRequired[i], functLocations[i], model);
            // Start and end both range over [0, makespan] with a fixed duration, so each function
            // must finish by the makespan.
            chocoFunctions[i].setTask(makespan, makespan, duration[i]);
            // Every agent is a candidate, so each agent variable has domain 0..nbAgents-1, equal
            // to the agents' array positions that the channeling with offset 0 relies on.
            chocoFunctions[i].setAgentToFunction(chocoAgents);
        }
        // set the precedence constraints: the end variable of the current function is lesser than the start variable of each descendant function
        for (int i = 0; i < nbFunct; i++) {
            List<ChocoFunction> descFunct = new ArrayList<>();
            for (int j = 0; j < nbFunct; j++) {
                if (succFunct[i][j] == 1) {
                    System.out.println("Function " + i + " has to be operated before function " + j);
                    descFunct.add(chocoFunctions[j]);
                }
            }
            chocoFunctions[i].setDescendants(descFunct.toArray(new ChocoFunction[0]));
        }
        // set the ancestors of each function
        for (int i = 0; i < nbFunct; i++) {
            List<ChocoFunction> ascFunct = new ArrayList<>();
            for (int j = 0; j < nbFunct; j++) {
                if (precFunct[i][j] == 1) {
                    ascFunct.add(chocoFunctions[j]);
                }
            }
            // Ancestor edges come from the transpose, so each succFunct pair is posted again as
            // end <= start from the successor's side.
            chocoFunctions[i].setAncestors(ascFunct.toArray(new ChocoFunction[0]));
        }
        // a function has to span the functions supporting it
        for (int i = 0; i < nbFunct; i++) {
            List<ChocoFunction> suppFunct = new ArrayList<>();
            for (int j = 0; j < nbFunct; j++) {
                if (supportFunct[i][j] == 1) {
                    System.out.println("Function " + i + " is supported by function " + j);
                    suppFunct.add(chocoFunctions[j]);
                }
            }
            // supportFunct[i][j] = 1 makes i's task enclose j's: i starts no later and ends no
            // earlier.
            chocoFunctions[i].setSupports(suppFunct.toArray(new ChocoFunction[0]));
        }
        // agent cumulative constraints to ensure that an agent can operate only one function at the same time
        for (int i = 0; i < nbAgents; i++) {
            chocoAgents[i].setFunctions(chocoFunctions);
            chocoAgents[i].initializeCumulative(assignAgToFunct);
        }
        for (int i = 0; i < nbFunct; i++) {
            // Links the skill variable to the chosen agent's skillsEval value and makes
            // agentToFunct = j exactly when assignFunctToAg[i][j] is true.
            chocoFunctions[i].postConstraintsOnSkills(assignFunctToAg);
            Task ti = chocoFunctions[i].getTask();
            if (i < nbFunct - 1) {
                for (int j = i + 1; j < nbFunct; j++) {
                    Task tj = chocoFunctions[j].getTask();
                    // functions performed at the same location shall not be performed simultaneously.
                    if (functLocations[i] != -1 && functLocations[j] != -1 && functLocations[i] == functLocations[j]) {
                        System.out.println("Functions " + i + " and " + j + " operate on the same location " + functLocations[i]);
                        // jfunction operates BEFORE ifunction
                        Constraint jBeforei = model.arithm(tj.getEnd(), "<=", ti.getStart());
                        // ifunction operates BEFORE j function
                        Constraint iBeforej = model.arithm(ti.getEnd(), "<=", tj.getStart());
                        // The two reified orderings must take opposite truth values, so exactly
                        // one holds and the two tasks cannot overlap.
                        model.addClausesBoolNot(iBeforej.reify(), jBeforei.reify());
                    }
                }
            }
        }
        // global capacity (the sum of all the agents involved in a plan at a given time)
        IntVar totalCapa = model.intVar("capaTot", 0, nbAgents);
        IntVar[] consoFunct = new IntVar[nbFunct];
        Task[] tasks = new Task[nbFunct];
        for (int i = 0; i < nbFunct; i++) {
            consoFunct[i] = chocoFunctions[i].getConso();
            tasks[i] = chocoFunctions[i].getTask();
        }
        // Each function consumes 1, so totalCapa counts concurrent functions and at most nbAgents
        // can run together.
        model.cumulative(tasks, consoFunct, totalCapa).post();
        // the total skill value of the assignment
        this.valueSkill = model.intVar("totalValue", 0, 100000, true);
        IntVar[] allSkills = new IntVar[nbFunct];
        for (int i = 0; i < nbFunct; i++) {
            allSkills[i] = chocoFunctions[i].getSkill();
        }
        model.sum(allSkills, "=", this.valueSkill).post();
        System.out.println(Arrays.toString(chocoAgents));
        System.out.println(Arrays.toString(chocoFunctions));
    }

    public ChocoResult solve() throws Exception {
        // findSolution stops at the first feasible assignment; no objective is set, so valueSkill
        // is only a computed total.
        Solution solution = model.getSolver().findSolution();
        if (solution != null) {
            System.out.println("\n=======================================");
            for (ChocoFunction function : chocoFunctions) {
                System.out.print("Function " + function.idx + " [operated by agent " + function.agentToFunct.getValue() + " with skill evaluation " + function.getSkill().getValue() + "]");
                System.out.println(" starting at "+ function.task.getStart().getValue() + ", ending at " + function.task.getEnd().getValue());
            }
            return new ChocoResult(solution, chocoFunctions, chocoAgents);
        } else {
            System.out.println("no solution");
        }
        // Reached only when no solution exists.
        return null;
    }
}
