package fr.belmerix.gind.workflow.deduction.domain.collaborative.solver.choco;

import org.chocosolver.solver.Model;
import org.chocosolver.solver.variables.BoolVar;
import org.chocosolver.solver.variables.IntVar;
import org.chocosolver.solver.variables.Task;

/**
 * A function to schedule. Call setTask before setAncestors, setSupports or setDescendants, since
 * they read the task.
 */
public class ChocoFunction {

    static int resConso = 1;

    int idx;
    int location; // index of the location. Equals -1 if not located on a location.
    int idxSkill; // skill required by the function
    int nbAgents; // number of possible agents to perform

    ChocoAgent[] possibleAg;

    ChocoFunction[] ancestors; // set of ancestor functions ie functions that must be performed first
    ChocoFunction[] supports; // set of functions supporting the current function
    ChocoFunction[] descendants; // set of descendant functions ie functions that must be performed after

    Model model;
    Task task;
    IntVar conso; // resource consumption
    IntVar agentToFunct; // agents able to perform the function
    IntVar skill;

    public ChocoFunction(int idx, int skillRequired, int location, Model model) {
        this.idx = idx;
        this.idxSkill = skillRequired;
        this.model = model;
        this.location = location;
    }

    public void setAncestors(ChocoFunction[] ancestors) {
        this.ancestors = ancestors;
        for (ChocoFunction f : ancestors) {
            model.arithm(f.getTask().getEnd(), "<=", this.getTask().getStart()).post();
        }
    }

    /**
     * This function spans each support: it starts no later and ends no earlier than the support. A
     * support longer than this function makes the model infeasible.
     */
    public void setSupports(ChocoFunction[] supports) {
        this.supports = supports;
        for (ChocoFunction f : supports) {
            model.arithm(this.getTask().getStart(), "<=", f.getTask().getStart()).post();
            model.arithm(this.getTask().getEnd(), ">=", f.getTask().getEnd()).post();
        }
    }

    public void setDescendants(ChocoFunction[] descendants) {
        this.descendants = descendants;
        for (ChocoFunction f : descendants) {
            model.arithm(this.getTask().getEnd(), "<=", f.getTask().getStart()).post();
        }
    }

    /**
     * Start lies in [0, s], end in [0, e], and duration is fixed to d. With s = e = 10 and d = 3,
     * the end bound caps start at 7.
     */
    public void setTask(int s, int e, int d) {
        IntVar start = model.intVar("startFunct" + idx, 0, s);
        IntVar end = model.intVar("endFunct" + idx, 0, e);
        IntVar duration = model.intVar("durationFunct" + idx, d, d);
        this.task = model.taskVar(start, duration, end);
        this.conso = model.intVar("consoFunct" + idx, resConso);
    }

    /**
     * agentToFunct can only take the idx values of the given agents. skill is bounded to 0..10000,
     * so larger evaluations cannot be matched.
     */
    public void setAgentToFunction(ChocoAgent[] possibleAg) {
        this.nbAgents = possibleAg.length;
        this.possibleAg = possibleAg;
        int[] idxAg = new int[nbAgents];
        for (int i = 0; i < nbAgents; i++) {
            idxAg[i] = this.possibleAg[i].getIdx();
        }
        this.agentToFunct = model.intVar("idAgentToFunct" + this.idx, idxAg);
        this.skill = model.intVar("skillEval", 0, 10000);
    }

    /**
     * Call setAgentToFunction first. Both constraints use offset 0: the element indexes skillAg by
     * the agent idx, and the channeling treats column k as agent k. So possibleAg[i] must have idx
     * i.
     */
    public void postConstraintsOnSkills(BoolVar[][] assignFunctToAg) {
        int[] skillAg = new int[nbAgents];
        for (int i = 0; i < nbAgents; i++) {
            skillAg[i] = this.possibleAg[i].getSkills()[idxSkill];
        }
        // set the skill element
        model.element(this.skill, skillAg, this.agentToFunct).post();

        // set the link between the variable agentToFunct and the assignment variable assignFuncToAg
        model.boolsIntChanneling(assignFunctToAg[idx], this.agentToFunct, 0).post();
    }

    public IntVar getConso() {
        return conso;
    }

    public Task getTask() {
        return task;
    }

    public IntVar getAgent() {
        return agentToFunct;
    }

    public IntVar getSkill() {
        return this.skill;
    }

    public int getLocation() {
        return this.location;
    }

    @Override
    public String toString() {
        return "Function{" +
                "idx=" + idx +
                ", location=" + this.location +
                ", idxSkill=" + idxSkill +
                ", " + task +
                ", " + conso +
                ", " + agentToFunct +
                ", " + skill +
                "}\n";
    }
}
