package fr.belmerix.gind.workflow.deduction.domain.collaborative.context;

import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;

/**
 * A component of the environment, wrapping its model node. One of type collab("Territory") is a
 * location.
 */
public class Asset<T extends GJaxbNode> {

	private T model = null;

	public Asset(T model) {
		this.model = model;
	}

	public T getModel() {
		return model;
	}
}
