package fr.belmerix.gind.workflow.deduction;

import java.util.ArrayList;
import java.util.List;

import fr.belmerix.gind.modeler.genericmodel.GJaxbGenericModel;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.Plan;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.Solution;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.context.Actor;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.context.Function;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.process.Task;

/**
 * Turns a plan into a process graph.
 */
public abstract class AbstractPlanner {

	protected Plan plan = null;

	public AbstractPlanner(Plan plan) {
		this.plan = plan;
	}

	/**
	 * The process graph of the plan, or null when the planner finds none.
	 */
	public GJaxbGenericModel solve() throws Exception {
		return doSolve();
	}

	protected abstract GJaxbGenericModel doSolve() throws Exception;

	/**
	 * One task per function of each solution, in solution order: its main function first, then
	 * every function reached through implies, needs and supports, once per solution. Each task
	 * carries its solution's objective and supports the tasks whose function its function
	 * supports.
	 */
	public static List<Task> getAllTasks(Plan plan) {
		List<Task> tasks = new ArrayList<>();
		for (Solution solution : plan.getOrderedSolutionForEachProblems()) {
			List<Function> functions = new ArrayList<>();
			collectFunctions(solution.getMainFunction(), functions);
			for (Function function : functions) {
				tasks.add(new Task(function, solution.getProblem().getObjective()));
			}
		}

		for (Task task : tasks) {
			for (Task other : tasks) {
				if (task.getFunction().getSupportsFunctions().contains(other.getFunction())) {
					task.getSupportsTasks().add(other);
				}
			}
		}
		return tasks;
	}

	private static void collectFunctions(Function function, List<Function> functions) {
		if (!functions.contains(function)) {
			functions.add(function);
			function.getImpliesFunctions().forEach(f -> collectFunctions(f, functions));
			function.getNeedsFunctions().forEach(f -> collectFunctions(f, functions));
			function.getSupportsFunctions().forEach(f -> collectFunctions(f, functions));
		}
	}

	/**
	 * The distinct actors holding an expertise on one of the tasks' functions, in first-seen order.
	 */
	public static List<Actor<?>> getAllActors(List<Task> tasks) {
		List<Actor<?>> actors = new ArrayList<>();
		for (Task task : tasks) {
			for (Actor<?> actor : task.getFunction().getExpertises().keySet()) {
				if (!actors.contains(actor)) {
					actors.add(actor);
				}
			}
		}
		return actors;
	}
}
