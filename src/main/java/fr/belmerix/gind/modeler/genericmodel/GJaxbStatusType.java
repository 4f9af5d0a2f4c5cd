/*
 * Lists node statuses; each new Task node is marked ACTIVE.
 */
package fr.belmerix.gind.modeler.genericmodel;

public enum GJaxbStatusType {
	ACTIVE
}
