/*
 * Pairs a function with the objective it serves and, in its constructor, builds the process node
 * that stands for it. Duration, priority and impacted assets are read from the function on each
 * call rather than stored, so changes to the function show through. The following, preceding and
 * supports lists start empty and are filled from outside, as getAllTasks does for supports.
 * assignedActor stays null until something sets it.
 */
package fr.belmerix.gind.workflow.deduction.domain.collaborative.process;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import fr.belmerix.gind.indicators.GJaxbImpactedInstance;
import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;
import fr.belmerix.gind.modeler.genericmodel.GJaxbStatusType;
import fr.belmerix.gind.models.generic.modeler.generic_model.GenericModelHelper;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.context.Actor;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.context.Function;

/**
 * One function to perform for one objective, with its own process node. Duration, priority and
 * impacted assets are those of the function.
 */
public class Task {

	private Function function = null;
	private String objective = null;
	private GJaxbNode model = null;
	/**
	 * Null until set; toString leaves it out, and the example prints it as it is.
	 */
	private Actor<?> assignedActor = null;

	private List<Task> followingTasks = new ArrayList<>();
	private List<Task> preceedingTasks = new ArrayList<>();
	private List<Task> supportsTasks = new ArrayList<>();

	public Task(Function function, String objective) {
		this.function = function;
		this.objective = objective;

		this.model = new GJaxbNode();
		// A random UUID keeps task nodes distinct even when one function gives several tasks, as
		// when it serves two objectives.
		this.model.setId("task_" + UUID.randomUUID().toString());
		this.model.setType(GenericModelHelper.collab("Task"));
		this.model.getStatus().add(GJaxbStatusType.ACTIVE);
		// The name property is the function's name and not the objective, so two tasks of one
		// function carry the same name.
		this.model.getProperty().add(GenericModelHelper.createProperty("name", function.getName()));
	}

	public Function getFunction() {
		return function;
	}

	public String getObjective() {
		return objective;
	}

	public GJaxbNode getModel() {
		return model;
	}

	public Integer getDuration() {
		return function.getDuration();
	}

	public int getPriority() {
		return function.getPriority();
	}

	public List<GJaxbImpactedInstance> getImpactedAssets() {
		return function.getImpactedInstances();
	}

	public Actor<?> getAssignedActor() {
		return assignedActor;
	}

	public void setAssignedActor(Actor<?> assignedActor) {
		this.assignedActor = assignedActor;
	}

	public List<Task> getFollowingTasks() {
		return followingTasks;
	}

	public List<Task> getPreceedingTasks() {
		return preceedingTasks;
	}

	/**
	 * The tasks whose function this task's function supports.
	 */
	public List<Task> getSupportsTasks() {
		return supportsTasks;
	}

	@Override
	public String toString() {
		// The objective is printed so that two tasks of the same function can be told apart.
		return "Task{" + function.getName() + ", objective=" + objective + "}";
	}
}
