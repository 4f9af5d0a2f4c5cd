/*
 * Checks RioChocoPlanner end to end on small plans built from Function objects. It covers the
 * shape of the returned graph, null on an impossible plan, the Java test source generated from the
 * planner's inputs, and the sequence flows drawn between scheduled tasks. The fixtures share one
 * UcManager and one actor list per test instance; function() fills that list with three actors on
 * its first call. schedule and flows turn a graph into strings using the nodes' "task", "start"
 * and "end" user data, and they mark tasks of the "other" objective with a prime.
 */
package fr.belmerix.gind.workflow.deduction.domain.collaborative.solver.choco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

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

public class RioChocoPlannerTest {

	/**
	 * JUnit Jupiter makes a new instance for each test by default, so both fields start empty in
	 * every test.
	 */
	private UcManager ucManager = new UcManager();
	private List<Actor<?>> actors = new ArrayList<>();

	/**
	 * alert (2) implies evacuate (1), both on one territory; the police knows alert, the
	 * firefighters evacuate.
	 */
	private Plan alertThenEvacuate() {
		GJaxbNode town = node("town", "Territory");
		ucManager.getAssets().add(new Asset<>(town));
		GJaxbImpactedInstance impacted = new GJaxbImpactedInstance();
		impacted.setInstance(town);

		// Name, duration and priority: alert lasts 2 at priority 3 and evacuate lasts 1 at
		// priority 4, which the generated test expects as its duration and priorities arrays.
		Function alert = new Function("alert", 2, 3, ucManager);
		Function evacuate = new Function("evacuate", 1, 4, ucManager);
		alert.getImpliesFunctions().add(evacuate);
		alert.getImpactedInstances().add(impacted);
		evacuate.getImpactedInstances().add(impacted);
		// Each actor knows only one function, so the generated skillsEval rows are expected as {
		// 80, 0 } and { 0, 50 }: 0.8 shows as 80 and a missing expertise as 0.
		alert.getExpertises().put(actor("police"), new Expertise(0.8));
		evacuate.getExpertises().put(actor("firefighters"), new Expertise(0.5));
		return plan(alert);
	}

	@Test
	public void solveGivesTheProcessGraphOfThePlan() throws Exception {
		GJaxbGenericModel graph = new RioChocoPlanner(alertThenEvacuate()).solve();

		// The process node comes first and its id is the graph's instance id; the two tasks follow
		// in plan order, then the start and end events.
		GJaxbNode process = graph.getNode().get(0);
		assertEquals("Process", process.getType().getLocalPart());
		assertEquals(process.getId(), graph.getInstanceId());
		assertEquals(List.of("Process", "Task", "Task", "Start_Event", "End_Event"), graph.getNode().stream().map(n -> n.getType().getLocalPart()).toList());
		for (GJaxbNode node : graph.getNode().subList(1, 5)) {
			// Each of the four other nodes must have a Compose edge that points from it to the
			// process node.
			assertTrue(graph.getEdge().stream().anyMatch(e -> e.getSource() == node && e.getTarget() == process && e.getType().getLocalPart().equals("Compose")));
		}
		// The flows chain start, alert, evacuate and end, because alert implies evacuate.
		assertEquals(List.of("Start_Event>alert", "alert>evacuate", "evacuate>End_Event"), flows(graph));

		Task alert = (Task) graph.getNode().get(1).getUserData("task");
		Task evacuate = (Task) graph.getNode().get(2).getUserData("task");
		// alert's end is its start plus its duration of 2, and evacuate may start only once alert
		// has ended.
		assertEquals((int) alert.getModel().getUserData("start") + 2, alert.getModel().getUserData("end"));
		assertTrue((int) alert.getModel().getUserData("end") <= (int) evacuate.getModel().getUserData("start"));
		// Both tasks must be assigned one of the actors this test created.
		assertTrue(actors.contains(alert.getAssignedActor()) && actors.contains(evacuate.getAssignedActor()));
	}

	@Test
	public void solveGivesNullWithoutSolution() throws Exception {
		Function first = function("first", 1);
		Function second = function("second", 1);
		// first and second imply each other, a cycle that leaves no schedule, so solve must return
		// null.
		first.getImpliesFunctions().add(second);
		second.getImpliesFunctions().add(first);

		assertNull(new RioChocoPlanner(plan(first)).solve());
	}

	@Test
	public void generatedUnitTestHoldsThePlannerInputs() throws Exception {
		// The arguments are the test method name, its comment lines and the order value, which the
		// expected header shows as @Order(3).
		String source = new RioChocoPlanner(alertThenEvacuate()).generateJavaChocoUnitTest("replayAlert", List.of("two tasks"), 3).toString();

		assertTrue(source.startsWith("\t@Test\n\t@Order(3)\n\tpublic void replayAlert() throws Exception {\n\n\t\t// two tasks\n"));
		assertTrue(source.contains("//\t - 'objective' satisfied by 'Function{alert}'\n"));
		// The expected counts are two actors, two sites and two functions.
		assertTrue(source.contains("int nbAgents = 2;\n\t\tint nbSite = 2;\n\t\tint nbFunct = 2;\n\t\tint makespan = 10000;\n"));
		assertTrue(source.contains("int[] duration = { 2, 1 };\n\t\tint[] functLocations = { 1, 1 };\n\t\tint[] skillRequired = { 0, 1 };\n\t\tint[] priorities = { 3, 4 };\n"));
		// Each row is one actor, commented with its toString, and holds one entry per function.
		assertTrue(source.contains("{ 80, 0 },      // Actor{police}\n \t\t  { 0, 50 }     // Actor{firefighters}\n"));
		// Row 0 marks alert as followed by evacuate through the implies link; each row is
		// commented with its task's toString.
		assertTrue(source.contains("int[][] succFunct = { \n\t\t  { 0, 1 },      // Task{alert, objective=objective}\n \t\t  { 0, 0 }     // Task{evacuate"));
		// This plan has no supports links, so supportFunct starts with a row of zeros.
		assertTrue(source.contains("int[][] supportFunct = { \n\t\t  { 0, 0 },"));
		assertTrue(source.contains("new ChocoPlanner(nbAgents, nbSite, nbFunct, makespan, duration, functLocations, skillRequired, priorities, skillsEval, succFunct, supportFunct);"));
	}

	/**
	 * x starts when both s and n end, so the walk reaches it at two levels; m, supported by s,
	 * runs beside s and takes its link to x. Then q, supported by p, ends with p and is already
	 * linked to r when it takes p's links.
	 */
	@Test
	public void eachLinkGivesOneConnection() throws Exception {
		Function s = function("s", 3);
		Function m = function("m", 1);
		Function n = function("n", 2);
		Function x = function("x", 2);
		Function y = function("y", 1);
		s.getSupportsFunctions().add(m);
		n.getNeedsFunctions().add(m);
		x.getNeedsFunctions().add(s);
		x.getNeedsFunctions().add(n);
		x.getImpliesFunctions().add(y);

		GJaxbGenericModel graph = new RioChocoPlanner(plan(x)).solve();

		// getAllTasks gives the order x, y, s, m, n. The expected times put each task as early as
		// its links allow: s and m at 0, n after m at 1, x after s and n at 3, y at 5.
		assertEquals(List.of("x[3,5]", "y[5,6]", "s[0,3]", "m[0,1]", "n[1,3]"), schedule(graph));
		// Tasks with no predecessor start from Start_Event, and y, the only task with no
		// successor, ends at End_Event. The list keeps the order in which the edges were added.
		assertEquals(List.of("Start_Event>s", "Start_Event>m", "s>x", "m>n", "m>x", "x>y", "n>x", "y>End_Event"), flows(graph));

		Function p = function("p", 2);
		Function q = function("q", 2);
		Function r = function("r", 1);
		p.getSupportsFunctions().add(q);
		p.getImpliesFunctions().add(r);

		graph = new RioChocoPlanner(plan(p)).solve();

		// getAllTasks collects implied functions before supported ones, so the order is p, r, q,
		// and q spans [0,2] inside p.
		assertEquals(List.of("p[0,2]", "r[2,3]", "q[0,2]"), schedule(graph));
		// Both p and q feed r, and q>r is expected only once.
		assertEquals(List.of("Start_Event>p", "Start_Event>q", "p>r", "q>r", "r>End_Event"), flows(graph));
	}

	/**
	 * The function "a" serves both objectives, so it gives two tasks; "b" of the first objective
	 * keeps only the predecessor of its own objective.
	 */
	@Test
	public void predecessorsOfAnotherObjectiveAreUnlinked() throws Exception {
		Function a = function("a", 1);
		Function b = function("b", 1);
		Function c = function("c", 1);
		b.getNeedsFunctions().add(a);
		c.getSupportsFunctions().add(a);
		Plan plan = plan(b);
		// The second solution carries the objective "other", which schedule and flows mark with a
		// prime.
		plan.getOrderedSolutionForEachProblems().add(new Solution(new Problem("other"), c));

		GJaxbGenericModel graph = new RioChocoPlanner(plan).solve();

		// getAllTasks gives b and a for the first solution, then c and a for the second. c's
		// supports link reaches both a tasks, yet the expected flows keep each objective's tasks
		// apart.
		assertEquals(List.of("b[1,2]", "a[0,1]", "c'[0,1]", "a'[0,1]"), schedule(graph));
		// a>b is the only link between tasks; c' and a' each run straight from Start_Event to
		// End_Event.
		assertEquals(List.of("Start_Event>a", "Start_Event>c'", "Start_Event>a'", "a>b", "b>End_Event", "c'>End_Event", "a'>End_Event"), flows(graph));
	}

	private GJaxbNode node(String id, String type) {
		GJaxbNode node = new GJaxbNode();
		node.setId(id);
		node.setType(GenericModelHelper.collab(type));
		return node;
	}

	private Actor<?> actor(String id) {
		// Every actor made is recorded, so a test can check assignments against this list.
		Actor<?> actor = new Actor<>(node(id, "Actor"));
		actors.add(actor);
		return actor;
	}

	/**
	 * Three actors able to do it.
	 */
	private Function function(String name, int duration) {
		Function function = new Function(name, duration, 1, ucManager);
		// The three actors are created on the first call only, so every function made in one test
		// shares them.
		if (actors.isEmpty()) {
			actor("a1");
			actor("a2");
			actor("a3");
		}
		// Each function gets every actor at 0.5, so no function lacks an actor with expertise.
		actors.forEach(actor -> function.getExpertises().put(actor, new Expertise(0.5)));
		return function;
	}

	private Plan plan(Function mainFunction) {
		Plan plan = new Plan();
		// Every plan here uses the objective "objective";
		// predecessorsOfAnotherObjectiveAreUnlinked alone adds "other".
		plan.getOrderedSolutionForEachProblems().add(new Solution(new Problem("objective"), mainFunction));
		return plan;
	}

	private List<String> schedule(GJaxbGenericModel graph) {
		// Lists task nodes in graph order as name[start,end], such as "s[0,3]"; event nodes have
		// no task and are left out.
		return graph.getNode().stream().filter(n -> n.getUserData("task") != null).map(n -> name(n) + "[" + n.getUserData("start") + "," + n.getUserData("end") + "]").toList();
	}

	/**
	 * Sequence flows as "source>target"; a task of the "other" objective is primed.
	 */
	private List<String> flows(GJaxbGenericModel graph) {
		List<String> flows = new ArrayList<>();
		for (GJaxbEdge edge : graph.getEdge()) {
			// Compose edges are skipped; QName equality compares namespace and local part.
			if (edge.getType().equals(GenericModelHelper.collab("Sequence_Flow"))) {
				flows.add(name(edge.getSource()) + ">" + name(edge.getTarget()));
			}
		}
		return flows;
	}

	private String name(GJaxbNode node) {
		Task task = (Task) node.getUserData("task");
		if (task == null) {
			return node.getType().getLocalPart();
		}
		// The prime separates two tasks of one function that serve different objectives, such as a
		// and a'.
		return task.getFunction().getName() + (task.getObjective().equals("other") ? "'" : "");
	}
}
