package fr.belmerix.gind.workflow.deduction.domain.collaborative.context;

import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;

/**
 * Someone who can perform functions, wrapping its model node.
 */
public class Actor<T extends GJaxbNode> {

	private T model = null;

	public Actor(T model) {
		this.model = model;
	}

	@Override
	public String toString() {
		return "Actor{" + model.getId() + "}";
	}
}
