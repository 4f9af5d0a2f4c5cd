/*
 * Holds one named string value attached to a node, such as a task's name.
 */
package fr.belmerix.gind.modeler.genericmodel;

public class GJaxbProperty {

	private String name = null;
	private String value = null;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
