package fr.belmerix.gind.indicators;

import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;

/**
 * Points at the model node of an asset that a function impacts.
 */
public class GJaxbImpactedInstance {

	private GJaxbNode instance = null;

	public GJaxbNode getInstance() {
		return instance;
	}

	public void setInstance(GJaxbNode instance) {
		this.instance = instance;
	}
}
