package fr.belmerix.gind.workflow.deduction.domain.collaborative.context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import fr.belmerix.gind.indicators.GJaxbImpactedInstance;
import fr.belmerix.gind.workflow.deduction.domain.collaborative.Expertise;

/**
 * A function of the use case. Implied functions come after it, needed functions before it, and
 * the functions it supports run within it.
 */
public class Function {

	private String name = null;
	private Integer duration = null;
	private int priority = 0;
	private UcManager ucManager = null;

	private List<Function> impliesFunctions = new ArrayList<>();
	private List<Function> needsFunctions = new ArrayList<>();
	private List<Function> supportsFunctions = new ArrayList<>();
	private List<GJaxbImpactedInstance> impactedInstances = new ArrayList<>();
	private Map<Actor<?>, Expertise> expertises = new LinkedHashMap<>();

	public Function(String name, Integer duration, int priority, UcManager ucManager) {
		this.name = name;
		this.duration = duration;
		this.priority = priority;
		this.ucManager = ucManager;
	}

	public String getName() {
		return name;
	}

	public Integer getDuration() {
		return duration;
	}

	public int getPriority() {
		return priority;
	}

	public UcManager getUcManager() {
		return ucManager;
	}

	public List<Function> getImpliesFunctions() {
		return impliesFunctions;
	}

	public List<Function> getNeedsFunctions() {
		return needsFunctions;
	}

	public List<Function> getSupportsFunctions() {
		return supportsFunctions;
	}

	public List<GJaxbImpactedInstance> getImpactedInstances() {
		return impactedInstances;
	}

	/**
	 * The actors able to perform this function, in the order they were put.
	 */
	public Map<Actor<?>, Expertise> getExpertises() {
		return expertises;
	}

	/**
	 * The expertise of this actor, or null when it has none.
	 */
	public Expertise getExpertise(Actor<?> actor) {
		return expertises.get(actor);
	}

	@Override
	public String toString() {
		return "Function{" + name + "}";
	}
}
