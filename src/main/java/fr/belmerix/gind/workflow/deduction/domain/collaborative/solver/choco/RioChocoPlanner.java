/*
 * Turns a collaborative Plan into a scheduling problem for ChocoPlanner, then turns the solver's
 * answer back into a process graph. The constructor numbers tasks, actors and impacted assets into
 * index maps and builds the duration, location, skill, priority, successor and support arrays by
 * walking those same maps. doSolve runs the solver and writes each task's actor and its start and
 * end times into the task model's user data. createProcess then builds a graph from those times;
 * plannify and its helpers infer the ordering links and share a "placed" flag in the user data.
 * generateJavaChocoUnitTest emits the same solver inputs as Java source text.
 */
package fr.belmerix.gind.workflow.deduction.domain.collaborative.solver.choco;

import fr.belmerix.gind.commons.utils.map.BijectiveMap;
import fr.belmerix.gind.commons.utils.regexp.RegExpHelper;
import fr.belmerix.gind.indicators.GJaxbImpactedInstance;
import fr.belmerix.gind.modeler.genericmodel.GJaxbEdge;
import fr.belmerix.gind.modeler.genericmodel.GJaxbGenericModel;
import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;
import fr.belmerix.gind.modeler.genericmodel.GJaxbRelationModeType;
import fr.belmerix.gind.modeler.genericmodel.GJaxbStatusType;
import fr.belmerix.gind.models.generic.modeler.generic_model.GenericModelHelper;
import fr.belmerix.gind.rio.PluginCollaborativeModel;
import fr.belmerix.gind.workflow.deduction.AbstractPlanner;
import fr.belmerix.gind.workflow.deduction.ProcessDeductionHelper;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.Expertise;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.Plan;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.context.Actor;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.context.Asset;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.context.Function;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.process.Task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.chocosolver.solver.Solution;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RioChocoPlanner extends AbstractPlanner {

	/**
	 * One bound used both for the solver built in the constructor and for the literal written into
	 * generated tests, so a generated test gives the solver the same limit.
	 */
	private static final int MAKESPAN_MAX_VALUE = 10000;

	private static Logger LOG = LoggerFactory.getLogger(RioChocoPlanner.class.getName());
	/**
	 * Static, so the counter is shared by every planner instance: successive createProcess calls
	 * name their graphs Sc1, Sc2 and so on.
	 */
	private static int SOLUTION_INDEX = 0;

	/**
	 * Keys 0..n-1 are the function indices of every solver array; doSolve maps ChocoFunction.idx
	 * back to a Task through this map.
	 */
	BijectiveMap<Integer, Task> tasksToPlanify = null;
	/**
	 * Keys are the agent indices: the rows of skillsEval and the values read from agentToFunct in
	 * doSolve.
	 */
	BijectiveMap<Integer, Actor<?>> actors = null;
	/**
	 * Keys are the site indices that getImpactedEnvironmentByTasks writes into functLocations.
	 */
	BijectiveMap<Integer, Asset<?>> impactedEnvironmentsComponents = null;
	/**
	 * For each actor, the expertise that actor holds for each task's function; an entry may be
	 * null when the function gives no expertise for that actor.
	 */
	Map<Actor<?>, BijectiveMap<Function, Expertise>> expertiseByFunctionsByActors = null;
	/**
	 * Expertises flattened from the map above. Numbering follows HashMap iteration order, so these
	 * keys are not tied to actor or task indices.
	 */
	BijectiveMap<Integer, Expertise> expertises = null;

	private ChocoPlanner chocoPlanner = null;

	/**
	 * The steps run in a fixed order because actors come from the collected tasks, and the
	 * expertise map needs both tasks and actors. A plan with no solutions makes the asset lookups
	 * fail, because they read the first solution.
	 */
	public RioChocoPlanner(Plan plan) throws Exception {
		super(plan);

		// 01 - Collects all atomic Task to planify (unpack the functions)
		this.tasksToPlanify = getBijectiveAllTasks(plan);

		// 02 - Find all actors to handle the planning
		this.actors = getBijectiveAllActors(new ArrayList<Task>(tasksToPlanify.values()));

		// 02-BIS - Find all impacted environment component to find an 'optimal'
		// agent affectation
		this.impactedEnvironmentsComponents = getAllImpactedEnvironmentComponent(tasksToPlanify);

		// 03 - get all agents expertises for each function
		this.expertiseByFunctionsByActors = getExpertiseByFunctionByActors(tasksToPlanify, actors);
		this.expertises = getExpertises(expertiseByFunctionsByActors);

		// Sizes passed to the solver: agents, sites and functions. nbSite counts every impacted
		// asset, Territory or not.
		int nbAgents = actors.size();
		int nbSite = impactedEnvironmentsComponents.size();
		int nbFunct = tasksToPlanify.size();

		// Upper bound on the schedule length given to the solver, also written by
		// generateJavaChocoUnitTest.
		int makespan = MAKESPAN_MAX_VALUE;

		// Each per-task array below holds one entry per task, in the order in which tasksToPlanify
		// yields its values.
		int[] duration = getAllDurations(tasksToPlanify);

		int[] functLocations = getImpactedEnvironmentByTasks(tasksToPlanify, impactedEnvironmentsComponents);
		int[] skillRequired = getIdSkillRequiredByFunction(tasksToPlanify);
		int[] priorities = getPriorities(tasksToPlanify);

		// Rows are actors and columns are tasks, which is why the actor map is passed as well as
		// the per-actor expertise.
		int[][] skillsEval = getSkillEvaluationFunctionByAgent(tasksToPlanify, actors, expertiseByFunctionsByActors);

		// Both matrices are n×n over the task indices; a 1 at [i][j] links task i to task j.
		int[][] succFunct = getSuccessorsTasksMatrice(tasksToPlanify);
		int[][] supportFunct = getSupportsTasksMatrice(tasksToPlanify);

		this.chocoPlanner = new ChocoPlanner(nbAgents, nbSite, nbFunct, makespan, duration, functLocations, skillRequired, priorities, skillsEval, succFunct, supportFunct);

	}

	@Override
	protected GJaxbGenericModel doSolve() throws Exception {
		// A null result and a result without a Solution are both reported as "no solution", and
		// the method then returns null.
		ChocoResult result = chocoPlanner.solve();
		if (result != null) {
			Solution solution = result.getSolution();
			if (solution != null) {

				System.out.println("\n=======================================");
				for (ChocoFunction function : result.getChocoFunctions()) {
					// function.idx is the task index assigned in getBijectiveAllTasks.
					Task task = tasksToPlanify.getValue(function.idx);

					// The value of agentToFunct is read as a key of the actors map.
					Actor<?> actor = actors.getValue(function.agentToFunct.getValue());

					task.setAssignedActor(actor);

					// The "start" and "end" entries are what plannify and the find helpers read.
					// Every task must get them here: casting a missing entry to int throws.
					task.getModel().setUserData("start", function.task.getStart().getValue());
					task.getModel().setUserData("end", function.task.getEnd().getValue());
					task.getModel().setUserData("chocoFunction", function);
					task.getModel().setUserData("task", task);
				}

				for (Task task : tasksToPlanify.values()) {
					// The expertise is printed as a percentage, truncated like in skillsEval. Zero
					// is printed when the assigned actor has no expertise for the function.
					int expertise = 0;
					if (task.getFunction().getExpertise(task.getAssignedActor()) != null) {
						expertise = (int) (task.getFunction().getExpertise(task.getAssignedActor()).getValue() * 100.0);

					}
					System.out.print("Function " + task + " [operated by agent " + task.getAssignedActor() + " with skill evaluation " + expertise + "]");
					System.out.println(" starting at " + task.getModel().getUserData("start") + ", ending at " + task.getModel().getUserData("end"));
				}

				// The process is built from all collected tasks, not only from those the solver
				// result listed.
				return createProcess(tasksToPlanify.values());
			} else {
				System.out.println("no solution");
			}
		} else {
			System.out.println("no solution");
		}

		return null;
	}

	/**
	 * Sets [i][j] to 1 when function i implies function j, or when function j needs function i.
	 * For example, if A implies B and C needs A, then row A has 1 in columns B and C.
	 */
	private int[][] getSuccessorsTasksMatrice(BijectiveMap<Integer, Task> tasksToPlanify) throws Exception {
		int[][] successorsMatrice = new int[tasksToPlanify.values().size()][tasksToPlanify.values().size()];

		int indiceRowT1 = 0;
		int indiceColT2 = 0;
		for (Task t1 : tasksToPlanify.values()) {
			indiceColT2 = 0;
			for (Task t2 : tasksToPlanify.values()) {

				successorsMatrice[indiceRowT1][indiceColT2] = 0;
				if (t1.getFunction().getImpliesFunctions() != null && t1.getFunction().getImpliesFunctions().contains(t2.getFunction())) {
					successorsMatrice[indiceRowT1][indiceColT2] = 1;
				}

				if (t2.getFunction().getNeedsFunctions() != null && t2.getFunction().getNeedsFunctions().contains(t1.getFunction())) {
					successorsMatrice[indiceRowT1][indiceColT2] = 1;
				}

				indiceColT2++;
			}
			indiceRowT1++;
		}

		return successorsMatrice;
	}

	/**
	 * Sets [i][j] to 1 only when function i supports function j. Unlike the successor matrix, this
	 * relation is not mirrored from the other side.
	 */
	private int[][] getSupportsTasksMatrice(BijectiveMap<Integer, Task> tasksToPlanify) throws Exception {
		int[][] supportsMatrice = new int[tasksToPlanify.values().size()][tasksToPlanify.values().size()];

		int indiceRowT1 = 0;
		int indiceColT2 = 0;
		for (Task t1 : tasksToPlanify.values()) {
			indiceColT2 = 0;
			for (Task t2 : tasksToPlanify.values()) {

				supportsMatrice[indiceRowT1][indiceColT2] = 0;
				if (t1.getFunction().getSupportsFunctions() != null && t1.getFunction().getSupportsFunctions().contains(t2.getFunction())) {
					supportsMatrice[indiceRowT1][indiceColT2] = 1;
				}

				indiceColT2++;
			}
			indiceRowT1++;
		}

		return supportsMatrice;
	}

	/**
	 * Each task gets its own position as its required skill id. With three tasks the result is {0,
	 * 1, 2}, matching the task columns of skillsEval.
	 */
	private int[] getIdSkillRequiredByFunction(BijectiveMap<Integer, Task> tasksToPlanify) {
		int[] indiceSkill = new int[tasksToPlanify.values().size()];

		int indice = 0;
		for (Task t : tasksToPlanify.values()) {
			indiceSkill[indice] = indice;
			indice++;
		}

		return indiceSkill;
	}

	/**
	 * Copies each task's priority in task-index order.
	 */
	private int[] getPriorities(BijectiveMap<Integer, Task> tasksToPlanify) {
		int[] priorities = new int[tasksToPlanify.values().size()];

		int indice = 0;
		for (Task t : tasksToPlanify.values()) {
			priorities[indice] = t.getPriority();
			indice++;
		}

		return priorities;
	}

	/**
	 * One row per actor and one column per task, holding the expertise times 100, truncated. An
	 * expertise of 0.8 gives 80, and a missing expertise gives 0. get(actor) always finds an
	 * entry, because getExpertiseByFunctionByActors creates one for every actor.
	 */
	private int[][] getSkillEvaluationFunctionByAgent(BijectiveMap<Integer, Task> tasksToPlanify, BijectiveMap<Integer, Actor<?>> actors,
			Map<Actor<?>, BijectiveMap<Function, Expertise>> expertiseByFunctionsByActors) {
		// The row count is the expertise map's size; it equals the actor count because
		// getExpertiseByFunctionByActors adds one entry per actor.
		int[][] map = new int[expertiseByFunctionsByActors.size()][tasksToPlanify.size()];
		int indiceActor = 0;
		int indiceTask = 0;
		for (Actor<?> actor : actors.values()) {
			indiceTask = 0;
			for (Task task : tasksToPlanify.values()) {
				Expertise expertise = expertiseByFunctionsByActors.get(actor).getValue(task.getFunction());
				if (expertise != null) {
					map[indiceActor][indiceTask] = (int) (expertise.getValue() * 100.0);
				} else {
					map[indiceActor][indiceTask] = 0;
				}
				indiceTask++;
			}
			indiceActor++;
		}

		return map;
	}

	/**
	 * A single counter runs across all actors, so the keys go 0..m-1 over every actor's expertise
	 * values together.
	 */
	private BijectiveMap<Integer, Expertise> getExpertises(Map<Actor<?>, BijectiveMap<Function, Expertise>> expertiseByFunctionByActors) {
		BijectiveMap<Integer, Expertise> res = new BijectiveMap<>();

		int indice = 0;
		for (Map.Entry<Actor<?>, BijectiveMap<Function, Expertise>> entry : expertiseByFunctionByActors.entrySet()) {
			for (Expertise expertise : entry.getValue().values()) {
				res.put(indice++, expertise);
			}
		}

		return res;
	}

	/**
	 * Stores whatever the function reports for the actor, null included. Readers such as
	 * getSkillEvaluationFunctionByAgent treat null as no expertise.
	 */
	private Map<Actor<?>, BijectiveMap<Function, Expertise>> getExpertiseByFunctionByActors(BijectiveMap<Integer, Task> tasksToPlanify, BijectiveMap<Integer, Actor<?>> actors) {
		Map<Actor<?>, BijectiveMap<Function, Expertise>> res = new HashMap<>();

		for (Actor<?> actor : actors.values()) {

			res.put(actor, new BijectiveMap<>());

			for (Task task : tasksToPlanify.values()) {
				res.get(actor).put(task.getFunction(), task.getFunction().getExpertise(actor));
			}
		}

		return res;
	}

	/**
	 * Builds the graph in four steps: a process node, the task nodes composed into it, then start
	 * and end events, then flow links inferred by plannify from the solved times. With no tasks
	 * the graph holds only the process node.
	 */
	private GJaxbGenericModel createProcess(Collection<Task> tasksPlanified) throws Exception {
		GJaxbGenericModel processGraph = new GJaxbGenericModel();
		processGraph.setName("Sc" + (++SOLUTION_INDEX));
		// The instance id joins a regex-friendly form of the name with a random UUID. It also
		// serves as the process node's id.
		processGraph.setInstanceId("process_" + RegExpHelper.toRegexFriendlyName(processGraph.getName()) + "_" + UUID.randomUUID().toString());

		// Create process node
		GJaxbNode processNode = new GJaxbNode();
		processNode.setType(new QName(PluginCollaborativeModel.COLLABORATIVE_NAMESPACE, "Process"));
		processNode.getStatus().add(GJaxbStatusType.ACTIVE);
		processNode.getProperty().add(GenericModelHelper.createProperty("name", processGraph.getName()));
		processNode.setId(processGraph.getInstanceId());
		processGraph.getNode().add(processNode);

		if (tasksPlanified != null && !tasksPlanified.isEmpty()) {
			tasksPlanified.forEach(t -> {
				// The task's own model node is added as it is, carrying the start, end and other
				// user data set in doSolve.
				processGraph.getNode().add(t.getModel());

				// Create edge contains between process and task node
				GJaxbEdge containsEdgeStart = GenericModelHelper.createEdgeBetweenNodes(t.getModel(), processNode, new QName("http://fr.belmerix.gind/uml-model", "Compose"),
						GJaxbRelationModeType.COMPOSITION);
				processGraph.getEdge().add(containsEdgeStart);
			});

			// "Sort" the tasks according to their assigned start/end
			plannify(tasksPlanified);

			GJaxbNode startEvent = createStartEvent(processGraph, processNode);
			GJaxbNode endEvent = createEndEvent(processGraph, processNode);

			// These tasks start at 0, the same set plannify used as its first level, so they hang
			// from the start event.
			List<Task> startTasks = findTasksStartingAtTime(tasksPlanified, 0);

			for (Task t : startTasks) {
				ProcessDeductionHelper.getInstance().connect(startEvent, t.getModel(), processGraph);
			}

			// Walks the links level by level, starting from the tasks that hang from the start
			// event.
			List<Task> currentStartTasks = startTasks;
			List<Task> walkedTasks = new ArrayList<>();
			// Walks the links built by plannify level by level and creates a graph connection for
			// each one. A task reached again at a deeper level is not walked twice.
			while (currentStartTasks != null && !currentStartTasks.isEmpty()) {
				List<Task> globalFollowingTasks = new ArrayList<>();
				// Marking a whole level as walked before expanding it stops a task reached along
				// two paths from being queued again, so cycles in the links cannot loop forever.
				walkedTasks.addAll(currentStartTasks);
				for (Task task : currentStartTasks) {
					for (Task followingTask : task.getFollowingTasks()) {
						ProcessDeductionHelper.getInstance().connect(task.getModel(), followingTask.getModel(), processGraph);

						if (!globalFollowingTasks.contains(followingTask) && !walkedTasks.contains(followingTask))
							globalFollowingTasks.add(followingTask);
					}
				}
				currentStartTasks = globalFollowingTasks;
			}

			// Any task with no following link, including isolated tasks placed with no successor,
			// flows into the end event.
			List<Task> endTasks = tasksPlanified.stream().filter(t -> t.getFollowingTasks().isEmpty()).collect(Collectors.toList());
			for (Task t : endTasks) {
				ProcessDeductionHelper.getInstance().connect(t.getModel(), endEvent, processGraph);
			}

		}

		return processGraph;
	}

	/**
	 * Links tasks whose times touch end to start. For example, with A 0–5, B 5–8, C 5–9 and D
	 * 9–12, the first level is [A], and A's end 5 gives A→B and A→C. C's end 9 then gives C→D,
	 * while B's end 8 matches no start. The walk stops after D.
	 */
	private void plannify(Collection<Task> tasksPlanified) {
		// init temporal states of tasks to not planified
		tasksPlanified.forEach(t -> t.getModel().setUserData("placed", false));

		// get all initial tasks (start time at 0)
		List<Task> startTasks = findTasksStartingAtTime(tasksPlanified, 0);
		startTasks.forEach(st -> st.getModel().setUserData("placed", true));

		// place all tasks relative to their end and start
		List<Task> currentEndTasks = startTasks;
		// Each pass links the current level to the tasks that start exactly when each current task
		// ends. Those tasks become the next level.
		while (currentEndTasks != null && !currentEndTasks.isEmpty()) {
			List<Task> globalFollowingTasks = new ArrayList<>();
			for (Task currentTask : currentEndTasks) {
				int currentEndTime = (int) currentTask.getModel().getUserData("end");

				List<Task> followingTasks = findTasksStartingAtTime(tasksPlanified, currentEndTime);

				if (followingTasks != null && !followingTasks.isEmpty()) {

					// Among tasks starting at the same instant, a task supported by another one is
					// dropped from this list. It gets its links later from placeSupportingTasks.
					deleteSupportingTasks(followingTasks);

					for (Task followingTask : followingTasks) {

						if (!currentTask.getFollowingTasks().contains(followingTask))
							currentTask.getFollowingTasks().add(followingTask);

						// Every remaining task in the list records currentTask as a predecessor;
						// the contains check keeps the repeats across the outer loop from adding
						// duplicates.
						followingTasks.forEach(t -> {
							if (!t.getPreceedingTasks().contains(currentTask)) {
								t.getPreceedingTasks().add(currentTask);
							}
						});

						followingTask.getModel().setUserData("placed", true);
						if (!globalFollowingTasks.contains(followingTask))
							globalFollowingTasks.add(followingTask);
					}
				}

			}
			currentEndTasks = globalFollowingTasks;
		}

		// Pruning runs before supporting tasks copy their supporter's links, so the copied links
		// reflect the pruned set.
		deleteWrongPreceedingTasks(tasksPlanified);

		// place all supporting tasks at the proper place
		placeSupportingTasks(tasksPlanified);

		// Finally, handle "isolated" tasks
		placeIsolatedTasks(tasksPlanified);
	}

	/**
	 * Handles tasks still not placed because no chain ended at their start and no supporter placed
	 * them. Each one is joined to the latest group of tasks ending before its start and to the
	 * earliest group starting at or after its end.
	 */
	private void placeIsolatedTasks(Collection<Task> tasksPlanified) {
		// Search for isolated tasks to be placed
		List<Task> isolatedTasks = tasksPlanified.stream().filter(t -> !(boolean) t.getModel().getUserData("placed")).collect(Collectors.toList());
		if (isolatedTasks != null && !isolatedTasks.isEmpty()) {
			// Try to place them
			for (Task isolatedTask : isolatedTasks) {
				// For example, if task X runs 3–6 and other tasks end at 2 and 5, the predecessors
				// are the tasks ending at 2, because 5 is not below 3.
				List<Task> preceedingTasks = findTasksEndingAtMaxTime(tasksPlanified, (int) isolatedTask.getModel().getUserData("start"));
				List<Task> followingTasks = findTasksStartingAtMinTime(tasksPlanified, (int) isolatedTask.getModel().getUserData("end"));

				if (preceedingTasks != null) {
					isolatedTask.getPreceedingTasks().addAll(preceedingTasks);

					preceedingTasks.forEach(t -> {
						if (!t.getFollowingTasks().contains(isolatedTask)) {
							t.getFollowingTasks().add(isolatedTask);
						}
					});
				}

				if (followingTasks != null) {
					isolatedTask.getFollowingTasks().addAll(followingTasks);

					followingTasks.forEach(t -> {
						if (!t.getPreceedingTasks().contains(isolatedTask)) {
							t.getPreceedingTasks().add(isolatedTask);
						}
					});
				}

				isolatedTask.getModel().setUserData("placed", true);
			}

			// Pruning runs only over the isolated tasks, so the links made for the others stay as
			// they were.
			deleteWrongPreceedingTasks(isolatedTasks);
		}
	}

	/**
	 * Groups tasks by end time in ascending order and returns the group just before the first end
	 * time at or above maxTime. When the caller's own end is not below maxTime, the loop reaches
	 * that entry, so null means that no task ends earlier.
	 */
	private List<Task> findTasksEndingAtMaxTime(Collection<Task> tasksPlanified, int maxTime) {
		TreeMap<Integer, List<Task>> endingTasksMap = new TreeMap<>();
		tasksPlanified.forEach(t -> {
			if (endingTasksMap.get((int) t.getModel().getUserData("end")) == null) {
				endingTasksMap.put((int) t.getModel().getUserData("end"), new ArrayList<>());
			}
			endingTasksMap.get((int) t.getModel().getUserData("end")).add(t);
		});

		List<Task> lastTasks = null;
		for (Map.Entry<Integer, List<Task>> entry : endingTasksMap.entrySet()) {
			int currentEndTime = entry.getKey();
			if (currentEndTime >= maxTime) {
				return lastTasks;
			}
			lastTasks = entry.getValue();
		}

		return null;
	}

	/**
	 * Returns the group with the smallest start time at or above minTime, or null when every task
	 * starts earlier. For example, with starts {0, 5, 9} and minTime 6, the tasks starting at 9
	 * are returned.
	 */
	private List<Task> findTasksStartingAtMinTime(Collection<Task> tasksPlanified, int minTime) {
		TreeMap<Integer, List<Task>> startingTasksMap = new TreeMap<>();
		tasksPlanified.forEach(t -> {
			if (startingTasksMap.get((int) t.getModel().getUserData("start")) == null) {
				startingTasksMap.put((int) t.getModel().getUserData("start"), new ArrayList<>());
			}
			startingTasksMap.get((int) t.getModel().getUserData("start")).add(t);
		});

		List<Task> currentTasks = null;
		for (Map.Entry<Integer, List<Task>> entry : startingTasksMap.entrySet()) {
			int currentStartTime = entry.getKey();
			currentTasks = entry.getValue();
			if (currentStartTime >= minTime) {
				return currentTasks;
			}
		}

		return null;
	}

	/**
	 * Each supported task inherits its supporter's predecessors and followers in both directions,
	 * so it sits beside the supporter in the flow, and is then marked placed.
	 */
	private void placeSupportingTasks(Collection<Task> tasksPlanified) {
		for (Task t : tasksPlanified) {
			if (!t.getSupportsTasks().isEmpty()) {
				for (Task supportedTask : t.getSupportsTasks()) {

					// A supported task that starts with its supporter may hold some of these links
					// already.
					for (Task pt : t.getPreceedingTasks()) {
						if (!supportedTask.getPreceedingTasks().contains(pt)) {
							supportedTask.getPreceedingTasks().add(pt);
							pt.getFollowingTasks().add(supportedTask);
						}
					}

					for (Task ft : t.getFollowingTasks()) {
						if (!supportedTask.getFollowingTasks().contains(ft)) {
							supportedTask.getFollowingTasks().add(ft);
							ft.getPreceedingTasks().add(supportedTask);
						}
					}

					supportedTask.getModel().setUserData("placed", true);
				}
			}
		}
	}

	/**
	 * When a task has a predecessor sharing its objective, every predecessor with a different
	 * objective is unlinked on both sides. Tasks whose predecessors all have other objectives keep
	 * them all.
	 */
	private void deleteWrongPreceedingTasks(Collection<Task> tasksPlanified) {
		// Check wrong relations preceeding
		List<Task> tasks = new ArrayList<Task>(tasksPlanified);
		for (Task currentTask : tasks) {
			List<Task> preceedingTasksWithSameObjective = new ArrayList<>();
			for (Task preceedingTask : currentTask.getPreceedingTasks()) {
				if (preceedingTask.getObjective().equals(currentTask.getObjective())) {
					preceedingTasksWithSameObjective.add(preceedingTask);
				}
			}

			if (!preceedingTasksWithSameObjective.isEmpty()) {
				List<Task> preceedingTasks = new ArrayList<Task>(currentTask.getPreceedingTasks());
				for (Task preceedingTask : preceedingTasks) {
					if (!preceedingTasksWithSameObjective.contains(preceedingTask)) {
						currentTask.getPreceedingTasks().remove(preceedingTask);
						preceedingTask.getFollowingTasks().remove(currentTask);
					}
				}

			}
		}
	}

	/**
	 * Removes the supported member of each pair in which one task supports the other, so only
	 * supporters stay in the caller's list. The copy lets the loop scan all pairs while removing.
	 */
	private void deleteSupportingTasks(List<Task> followingTasks) {
		List<Task> tasks = new ArrayList<Task>(followingTasks);
		for (Task t1 : tasks) {
			for (Task t2 : tasks) {
				if (t1 != t2) {
					if (t1.getSupportsTasks().contains(t2)) {
						followingTasks.remove(t2);
					} else if (t2.getSupportsTasks().contains(t1)) {
						followingTasks.remove(t1);
					}
				}
			}
		}
	}

	private GJaxbNode createEndEvent(GJaxbGenericModel processGraph, GJaxbNode processNode) {
		// Create end node
		GJaxbNode endEvent = new GJaxbNode();
		// The id is a fresh random UUID, and the same text is used as the node's name.
		endEvent.setId("endEvent_" + UUID.randomUUID().toString());
		endEvent.getProperty().add(GenericModelHelper.createProperty("name", endEvent.getId()));

		endEvent.setType(new QName(PluginCollaborativeModel.COLLABORATIVE_NAMESPACE, "End_Event"));
		endEvent.getStatus().add(GJaxbStatusType.ACTIVE);
		processGraph.getNode().add(endEvent);

		// Create edge contains between process and last node
		GJaxbEdge containsEdgeEnd = GenericModelHelper.createEdgeBetweenNodes(endEvent, processNode, new QName("http://fr.belmerix.gind/uml-model", "Compose"),
				GJaxbRelationModeType.COMPOSITION);
		processGraph.getEdge().add(containsEdgeEnd);

		return endEvent;
	}

	private GJaxbNode createStartEvent(GJaxbGenericModel processGraph, GJaxbNode processNode) {
		// Create start node
		GJaxbNode startEvent = new GJaxbNode();
		startEvent.setId("startEvent_" + UUID.randomUUID().toString());
		startEvent.getProperty().add(GenericModelHelper.createProperty("name", startEvent.getId()));
		// This processId is another random UUID, independent of the graph's instance id.
		startEvent.getProperty().add(GenericModelHelper.createProperty("processId", "process_" + UUID.randomUUID().toString()));

		startEvent.setType(new QName(PluginCollaborativeModel.COLLABORATIVE_NAMESPACE, "Start_Event"));
		startEvent.getStatus().add(GJaxbStatusType.ACTIVE);
		processGraph.getNode().add(startEvent);

		// Create edge contains between process and first node
		GJaxbEdge containsEdgeStart = GenericModelHelper.createEdgeBetweenNodes(startEvent, processNode, new QName("http://fr.belmerix.gind/uml-model", "Compose"),
				GJaxbRelationModeType.COMPOSITION);
		processGraph.getEdge().add(containsEdgeStart);

		return startEvent;
	}

	/**
	 * Exact match on the solved start time; the collection's tasks must all carry "start" user
	 * data.
	 */
	private List<Task> findTasksStartingAtTime(Collection<Task> tasksPlanified, int time) {
		return tasksPlanified.stream().filter(t -> (int) t.getModel().getUserData("start") == time).collect(Collectors.toList());
	}

	private List<Task> findTasksEndingAtTime(Collection<Task> tasksPlanified, int time) {
		return tasksPlanified.stream().filter(t -> (int) t.getModel().getUserData("end") == time).collect(Collectors.toList());
	}

	/**
	 * Indices follow the order returned by AbstractPlanner.getAllTasks, starting at 0.
	 */
	private BijectiveMap<Integer, Task> getBijectiveAllTasks(Plan plan) throws Exception {
		List<Task> tasks = AbstractPlanner.getAllTasks(plan);

		BijectiveMap<Integer, Task> map = new BijectiveMap<>();
		int indice = 0;
		for (Task t : tasks) {
			map.put(indice++, t);
		}

		return map;
	}

	/**
	 * Every impacted instance of every task is looked up by id in the first solution's main
	 * function's manager and numbered in that order.
	 */
	private BijectiveMap<Integer, Asset<?>> getAllImpactedEnvironmentComponent(BijectiveMap<Integer, Task> tasksToPlanify) throws Exception {
		List<GJaxbImpactedInstance> impactedEnvs = new ArrayList<>();

		for (Task task : tasksToPlanify.values()) {
			impactedEnvs.addAll(task.getImpactedAssets());
		}

		BijectiveMap<Integer, Asset<?>> map = new BijectiveMap<>();
		int indice = 0;
		for (GJaxbImpactedInstance ie : impactedEnvs) {
			Asset<?> asset = plan.getOrderedSolutionForEachProblems().get(0).getMainFunction().getUcManager()
					.findInstance(ie.getInstance().getId());

			map.put(indice++, asset);
		}

		return map;
	}

	/**
	 * Actors are numbered in the order returned by AbstractPlanner.getAllActors.
	 */
	private BijectiveMap<Integer, Actor<?>> getBijectiveAllActors(List<Task> tasksToPlanify) {
		List<Actor<?>> actors = AbstractPlanner.getAllActors(tasksToPlanify);

		BijectiveMap<Integer, Actor<?>> map = new BijectiveMap<>();
		int indice = 0;
		for (Actor<?> a : actors) {
			map.put(indice++, a);
		}

		return map;
	}

	private int[] getAllDurations(BijectiveMap<Integer, Task> tasksToPlanify) throws Exception {
		int[] durations = new int[tasksToPlanify.size()];

		int indice = 0;
		for (Task task : tasksToPlanify.values()) {
			// intValue() gives the solver an integer duration for each task.
			durations[indice++] = task.getDuration().intValue();
		}

		return durations;
	}

	/**
	 * Each task gets the site index of its first impacted asset when that asset's model type is
	 * the collab Territory type, and -1 otherwise. A task with no impacted assets also gets -1.
	 * For example, a task whose single asset is a Territory numbered 2 gets 2.
	 */
	private int[] getImpactedEnvironmentByTasks(BijectiveMap<Integer, Task> tasksToPlanify, BijectiveMap<Integer, Asset<?>> impactedEnvironmentsComponents) throws Exception {
		int[] impactedsEnvironmentByTask = new int[tasksToPlanify.size()];

		int indice = 0;
		for (Task task : tasksToPlanify.values()) {
			if (task.getImpactedAssets() != null && !task.getImpactedAssets().isEmpty()) {
				if (task.getImpactedAssets().size() == 1) {
					GJaxbImpactedInstance ie = task.getImpactedAssets().get(0);
					Asset<?> asset = plan.getOrderedSolutionForEachProblems().get(0).getMainFunction()
							.getUcManager().findInstance(ie.getInstance().getId());

					if (asset.getModel().getType().equals(GenericModelHelper.collab("Territory"))) {
						impactedsEnvironmentByTask[indice++] = impactedEnvironmentsComponents.getKey(asset);
					} else {
						impactedsEnvironmentByTask[indice++] = -1;
					}

				} else {
					// With several impacted assets a warning is logged, and only the first asset
					// decides the location, as in the single-asset case.
					LOG.warn("Too muwh impacted environments");
					GJaxbImpactedInstance ie = task.getImpactedAssets().get(0);
					Asset<?> asset = plan.getOrderedSolutionForEachProblems().get(0).getMainFunction()
							.getUcManager().findInstance(ie.getInstance().getId());

					if (asset.getModel().getType().equals(GenericModelHelper.collab("Territory"))) {
						impactedsEnvironmentByTask[indice++] = impactedEnvironmentsComponents.getKey(asset);
					} else {
						impactedsEnvironmentByTask[indice++] = -1;
					}
				}

			} else {
				impactedsEnvironmentByTask[indice++] = -1;
			}
		}

		return impactedsEnvironmentByTask;
	}

	/**
	 * Produces the text of a test method that rebuilds the solver inputs as literals, constructs
	 * ChocoPlanner, solves, and asserts a non-null result and solution. Each array is recomputed
	 * from the current fields, so the text matches what the constructor passed.
	 */
	public StringBuffer generateJavaChocoUnitTest(String methodName, List<String> currentMethodCommentTest, int orderTest) throws Exception {
		StringBuffer method = new StringBuffer();

		method.append("\t@Test\n");
		method.append("\t@Order(" + orderTest + ")\n");
		method.append("\tpublic void " + methodName + "() throws Exception {\n\n");

		if (currentMethodCommentTest != null) {
			for (String comment : currentMethodCommentTest) {
				method.append("\t\t// " + comment + "\n");
			}
			method.append("\n");
		}

		// Lists each solution's objective and main function as comment lines, so a reader can tell
		// which plan the numbers came from.
		method.append("\t\t// The plan contains " + plan.getOrderedSolutionForEachProblems().size() + " objectives to resolve:\n");
		plan.getOrderedSolutionForEachProblems()
				.forEach(sol -> method.append("\t\t//\t - '" + sol.getProblem().getObjective() + "' satisfied by '" + sol.getMainFunction() + "'\n"));
		method.append("\n\n");

		method.append("\t\tint nbAgents = " + actors.size() + ";\n");
		method.append("\t\tint nbSite = " + impactedEnvironmentsComponents.size() + ";\n");
		method.append("\t\tint nbFunct = " + tasksToPlanify.size() + ";\n");
		method.append("\t\tint makespan = " + MAKESPAN_MAX_VALUE + ";\n");
		method.append("\n");

		method.append("\t\tint[] duration = " + printIntArray(getAllDurations(tasksToPlanify)) + ";\n");
		method.append("\t\tint[] functLocations = " + printIntArray(getImpactedEnvironmentByTasks(tasksToPlanify, impactedEnvironmentsComponents)) + ";\n");
		method.append("\t\tint[] skillRequired = " + printIntArray(getIdSkillRequiredByFunction(tasksToPlanify)) + ";\n");
		method.append("\t\tint[] priorities = " + printIntArray(getPriorities(tasksToPlanify)) + ";\n");
		method.append("\n");

		// Rows of skillsEval are labelled with actor names; the two task matrices below are
		// labelled with task names.
		method.append("\t\tint[][] skillsEval = " + printIntMatrice(getSkillEvaluationFunctionByAgent(tasksToPlanify, actors, expertiseByFunctionsByActors), getInstancesNames(actors.values())) + ";\n");
		method.append("\n");

		method.append("\t\tint[][] succFunct = " + printIntMatrice(getSuccessorsTasksMatrice(tasksToPlanify), getInstancesNames(tasksToPlanify.values())) + ";\n");
		method.append("\n");

		method.append("\t\tint[][] supportFunct = " + printIntMatrice(getSupportsTasksMatrice(tasksToPlanify), getInstancesNames(tasksToPlanify.values())) + ";\n");
		method.append("\n\n");

		method.append("\t\tChocoPlanner chocoPlanner = new ChocoPlanner(nbAgents, nbSite, nbFunct, makespan, duration, functLocations, skillRequired, priorities, skillsEval, succFunct, supportFunct);\n");
		method.append("\t\tChocoResult result = chocoPlanner.solve();\n");
		method.append("\n\n");

		method.append("\t\tAssertions.assertNotNull(result);\n");
		method.append("\t\tAssertions.assertNotNull(result.getSolution());\n");

		method.append("\t}\n\n\n");
		return method;
	}

	private String[] getInstancesNames(Collection<?> instances) {
		String[] res = new String[instances.size()];
		int indice = 0;
		for (Object inst : instances) {
			res[indice] = inst.toString();
			indice++;
		}

		return res;
	}

	/**
	 * Prints each row as "{ a, b }" with a trailing row label comment, putting a comma after every
	 * row except the last. For example, [[1, 0]] labelled "T" gives a single line "{ 1, 0 }"
	 * followed by the comment "T".
	 */
	private String printIntMatrice(int[][] matriceInt, String[] rowComments) {
		String matrice = "{ \n";

		for (int row = 0; row < matriceInt.length; row++) {
			matrice += "\t\t  { ";
			for (int col = 0; col < matriceInt[row].length; col++) {
				matrice += matriceInt[row][col] + ", ";
			}

			// Cuts the ", " written after the last value of the row.
			matrice = matrice.substring(0, matrice.length() - (", ".length()));
			matrice += " }";

			if (row < matriceInt.length - 1)
				matrice += ", ";

			matrice += ((rowComments != null) ? ("     // " + rowComments[row]) : "");
			matrice += "\n ";
		}

		matrice += "\t\t}";
		return matrice;
	}

	/**
	 * For example, {3, 5} becomes "{ 3, 5 }"; the last ", " is cut before the closing brace.
	 */
	private String printIntArray(int[] arrayInt) {
		String array = "{ ";

		for (int val : arrayInt) {
			array += val + ", ";
		}

		array = array.substring(0, array.length() - (", ".length()));
		array += " }";

		return array;
	}
}
