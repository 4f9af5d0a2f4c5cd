/*
 * Holds one directed link of a generic model: its source and target nodes, a qualified type name
 * and its relation mode.
 */
package fr.belmerix.gind.modeler.genericmodel;

import javax.xml.namespace.QName;

public class GJaxbEdge {

	private GJaxbNode source = null;
	private GJaxbNode target = null;
	/**
	 * Collaborative types come from GenericModelHelper.collab, for example Sequence_Flow for
	 * flows.
	 */
	private QName type = null;
	private GJaxbRelationModeType relationMode = null;

	public GJaxbNode getSource() {
		return source;
	}

	public void setSource(GJaxbNode source) {
		this.source = source;
	}

	public GJaxbNode getTarget() {
		return target;
	}

	public void setTarget(GJaxbNode target) {
		this.target = target;
	}

	public QName getType() {
		return type;
	}

	public void setType(QName type) {
		this.type = type;
	}

	public void setRelationMode(GJaxbRelationModeType relationMode) {
		this.relationMode = relationMode;
	}
}
