/*
 * Models one agent's workload as a Choco cumulative resource of fixed capacity. The planner
 * creates the agent on the shared model and gives it the whole function array through
 * setFunctions. It then calls initializeCumulative, which needs that array and the agent's row of
 * the shared assignment matrix. A function's task counts against this agent only while the agent
 * is assigned to it.
 */
package fr.belmerix.gind.workflow.deduction.domain.collaborative.solver.choco;

import java.util.Arrays;

import org.chocosolver.solver.Model;
import org.chocosolver.solver.variables.BoolVar;
import org.chocosolver.solver.variables.IntVar;
import org.chocosolver.solver.variables.Task;

public class ChocoAgent {

    /**
     * Shared by all agents; with the value 1 each agent runs at most one function at any time.
     */
    static int capa = 1;

    int idx;
    int[] skills;

    ChocoFunction[] functions;

    Model model;
    IntVar capacity;

    public ChocoAgent(int idx, int[] skills, Model model) {
        this.idx = idx;
        this.skills = skills;
        this.model = model;
        this.capacity = model.intVar("capacityAg" + idx, capa, capa);
    }

    public int getIdx() {
        return this.idx;
    }

    public int[] getSkills() {
        return this.skills;
    }

    public void setFunctions(ChocoFunction[] functions) {
        this.functions = functions;
    }

    /**
     * Requires setFunctions first. assignAgToFunct[idx][i] must be this agent's boolean for
     * function i, so its column order must match the functions array.
     */
    public void initializeCumulative(BoolVar[][] assignAgToFunct) {
        IntVar[] consoFunct = new IntVar[this.functions.length];
        Task[] taskFunct = new Task[this.functions.length];
        for (int i = 0; i < functions.length; i++) {
            consoFunct[i] = this.functions[i].getConso();
            taskFunct[i] = this.functions[i].getTask();
        }
        // create a parametric consumption depending on if the agent operates the task
        IntVar[] parametricConsoFunct = model.intVarArray(this.functions.length, 0, 1);
        for (int i = 0; i < functions.length; i++) {
            // set the parametric consumption to 0 if the task is not performed...
            model.arithm(consoFunct[i], "*", assignAgToFunct[this.idx][i], "=", parametricConsoFunct[i]).post();
        }
        // Covers every function's task; unassigned ones consume 0 and never conflict here.
        model.cumulative(taskFunct, parametricConsoFunct, capacity).post();
    }

    @Override
    public String toString() {
        return "Agent{" +
                "idx=" + idx +
                ", skills=" + Arrays.toString(skills) +
                ", " + this.capacity +
                "}\n";
    }
}
