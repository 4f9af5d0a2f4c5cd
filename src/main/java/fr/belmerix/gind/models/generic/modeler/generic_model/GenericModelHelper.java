/*
 * Builds small model pieces: properties, edges between two nodes, and qualified names in the
 * collaborative namespace. Each call returns a new object that it has filled from its arguments.
 */
package fr.belmerix.gind.models.generic.modeler.generic_model;

import javax.xml.namespace.QName;

import fr.belmerix.gind.modeler.genericmodel.GJaxbEdge;
import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;
import fr.belmerix.gind.modeler.genericmodel.GJaxbProperty;
import fr.belmerix.gind.modeler.genericmodel.GJaxbRelationModeType;
import fr.belmerix.gind.rio.PluginCollaborativeModel;

public class GenericModelHelper {

	public static GJaxbProperty createProperty(String name, String value) {
		GJaxbProperty property = new GJaxbProperty();
		property.setName(name);
		property.setValue(value);
		return property;
	}

	/**
	 * The edge is not added to any model.
	 */
	public static GJaxbEdge createEdgeBetweenNodes(GJaxbNode source, GJaxbNode target, QName type, GJaxbRelationModeType mode) {
		// The four setters copy the arguments as given; none of them is checked for null.
		GJaxbEdge edge = new GJaxbEdge();
		edge.setSource(source);
		edge.setTarget(target);
		edge.setType(type);
		edge.setRelationMode(mode);
		return edge;
	}

	/**
	 * All collaborative types are made here with the same namespace, so collab("Task") equals a
	 * Task node's type under QName equality, which compares namespace and local part.
	 */
	public static QName collab(String localName) {
		return new QName(PluginCollaborativeModel.COLLABORATIVE_NAMESPACE, localName);
	}
}
