/*
 * Holds a generic model as a name, an instance id and flat lists of nodes and edges, where edges
 * refer to node objects directly.
 */
package fr.belmerix.gind.modeler.genericmodel;

import java.util.ArrayList;
import java.util.List;

public class GJaxbGenericModel {

	private String name = null;
	private String instanceId = null;
	/**
	 * The getters return these live lists, so callers add to them in place, as
	 * ProcessDeductionHelper.connect does.
	 */
	private List<GJaxbNode> node = new ArrayList<>();
	private List<GJaxbEdge> edge = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public List<GJaxbNode> getNode() {
		return node;
	}

	public List<GJaxbEdge> getEdge() {
		return edge;
	}
}
