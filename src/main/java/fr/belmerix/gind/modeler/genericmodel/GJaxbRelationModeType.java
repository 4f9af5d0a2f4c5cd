package fr.belmerix.gind.modeler.genericmodel;

/**
 * COMPOSITION ties a part to its whole, ASSOCIATION is a plain link such as a sequence flow.
 */
public enum GJaxbRelationModeType {
	ASSOCIATION, COMPOSITION
}
