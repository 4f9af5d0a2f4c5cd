/*
 * Builds a flood use case in memory, hands its plan to RioChocoPlanner and prints the process
 * graph that comes back. One UcManager holds the single territory asset. The functions are linked
 * by implies, needs and supports and given actor expertises before the plan lists its two
 * solutions. The printing reads each node's "task", "start" and "end" user data, so it depends on
 * the planner having set them. Nodes without a task are left out of the schedule listing and are
 * labelled by their type in the edge listing.
 */
package fr.belmerix.gind.example;

import fr.belmerix.gind.indicators.GJaxbImpactedInstance;
import fr.belmerix.gind.modeler.genericmodel.GJaxbEdge;
import fr.belmerix.gind.modeler.genericmodel.GJaxbGenericModel;
import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;
import fr.belmerix.gind.models.generic.modeler.generic_model.GenericModelHelper;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.Expertise;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.Plan;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.Problem;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.Solution;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.context.Actor;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.context.Asset;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.context.Function;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.context.UcManager;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.process.Task;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.solver.choco.RioChocoPlanner;

/**
 * Plans a flood response: two objectives, three actors, and one territory that two functions
 * impact, so they never run at the same time.
 */
public class CollaborativePlanExample {

	public static void main(String[] args) throws Exception {
		UcManager ucManager = new UcManager();
		GJaxbNode lowTown = node("low_town", "Territory");
		ucManager.getAssets().add(new Asset<>(lowTown));
		// This one impacted instance is shared by evacuate and build_dike below, so both point at
		// the same low_town node.
		GJaxbImpactedInstance lowTownImpacted = new GJaxbImpactedInstance();
		lowTownImpacted.setInstance(lowTown);

		Actor<GJaxbNode> firefighters = new Actor<>(node("firefighters", "Actor"));
		Actor<GJaxbNode> army = new Actor<>(node("army", "Actor"));
		Actor<GJaxbNode> police = new Actor<>(node("police", "Actor"));

		// The arguments are name, duration, priority and the use case: evacuate lasts 4 time units
		// at priority 1, shelter lasts 3 at priority 2.
		Function alert = new Function("alert", 1, 1, ucManager);
		Function evacuate = new Function("evacuate", 4, 1, ucManager);
		Function shelter = new Function("shelter", 3, 2, ucManager);
		Function buildDike = new Function("build_dike", 5, 1, ucManager);
		Function monitorWater = new Function("monitor_water", 2, 2, ucManager);

		// On this plan AbstractPlanner.getAllTasks gives five tasks in the order evacuate,
		// shelter, alert, build_dike, monitor_water. Implied functions are collected before needed
		// ones, and the build_dike task's supports list holds the monitor_water task.
		evacuate.getNeedsFunctions().add(alert);
		evacuate.getImpliesFunctions().add(shelter);
		buildDike.getSupportsFunctions().add(monitorWater);
		evacuate.getImpactedInstances().add(lowTownImpacted);
		buildDike.getImpactedInstances().add(lowTownImpacted);

		// The expertise maps keep insertion order, so getAllActors over those five tasks gives
		// firefighters, police, army.
		alert.getExpertises().put(police, new Expertise(0.9));
		evacuate.getExpertises().put(firefighters, new Expertise(0.9));
		evacuate.getExpertises().put(police, new Expertise(0.6));
		shelter.getExpertises().put(firefighters, new Expertise(0.6));
		shelter.getExpertises().put(army, new Expertise(0.5));
		buildDike.getExpertises().put(army, new Expertise(0.8));
		buildDike.getExpertises().put(firefighters, new Expertise(0.5));
		monitorWater.getExpertises().put(army, new Expertise(0.7));

		// Each solution's objective string is copied onto every task made from its main function
		// and the functions linked to it.
		Plan plan = new Plan();
		plan.getOrderedSolutionForEachProblems().add(new Solution(new Problem("evacuate the low town"), evacuate));
		plan.getOrderedSolutionForEachProblems().add(new Solution(new Problem("hold the river"), buildDike));

		// solve gives null when no process is found; the check below handles that before the graph
		// is read.
		GJaxbGenericModel process = new RioChocoPlanner(plan).solve();
		if (process == null) {
			System.out.println("No plan found");
			return;
		}

		System.out.println("\nProcess " + process.getName());
		for (GJaxbNode node : process.getNode()) {
			// Only nodes holding a Task under "task" are listed, and the cast assumes that
			// whatever sits under that key is a Task.
			Task task = (Task) node.getUserData("task");
			if (task != null) {
				System.out.println(task + " by " + task.getAssignedActor() + " from " + node.getUserData("start") + " to " + node.getUserData("end"));
			}
		}
		for (GJaxbEdge edge : process.getEdge()) {
			// getLocalPart drops the collaborative namespace, so edge types print as plain names
			// such as Sequence_Flow.
			System.out.println(edge.getType().getLocalPart() + ": " + label(edge.getSource()) + " -> " + label(edge.getTarget()));
		}
	}

	/**
	 * Builds a bare node typed in the collaborative namespace; it is used for the territory and
	 * the actors.
	 */
	private static GJaxbNode node(String id, String type) {
		GJaxbNode node = new GJaxbNode();
		node.setId(id);
		node.setType(GenericModelHelper.collab(type));
		return node;
	}

	/**
	 * Task nodes are labelled by their function name, such as "evacuate", and every other node by
	 * its type's local part.
	 */
	private static String label(GJaxbNode node) {
		Task task = (Task) node.getUserData("task");
		return task != null ? task.getFunction().getName() : node.getType().getLocalPart();
	}
}
