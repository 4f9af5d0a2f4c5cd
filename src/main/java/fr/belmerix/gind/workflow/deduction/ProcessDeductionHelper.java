/*
 * Gives one shared instance whose connect method appends a sequence-flow edge, in association
 * mode, between two nodes of a graph.
 */
package fr.belmerix.gind.workflow.deduction;

import fr.belmerix.gind.modeler.genericmodel.GJaxbGenericModel;
import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;
import fr.belmerix.gind.modeler.genericmodel.GJaxbRelationModeType;
import fr.belmerix.gind.models.generic.modeler.generic_model.GenericModelHelper;

public class ProcessDeductionHelper {

	/**
	 * Created once when the class loads; the helper has no other fields, so every caller shares
	 * the same object.
	 */
	private static ProcessDeductionHelper INSTANCE = new ProcessDeductionHelper();

	public static ProcessDeductionHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * Adds a Sequence_Flow edge from one node to the other to the graph.
	 */
	public void connect(GJaxbNode from, GJaxbNode to, GJaxbGenericModel graph) {
		// Nothing checks for an existing edge, so connecting the same pair twice adds two edges.
		graph.getEdge().add(GenericModelHelper.createEdgeBetweenNodes(from, to, GenericModelHelper.collab("Sequence_Flow"), GJaxbRelationModeType.ASSOCIATION));
	}
}
