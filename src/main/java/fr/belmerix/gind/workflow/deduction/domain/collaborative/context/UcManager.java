package fr.belmerix.gind.workflow.deduction.domain.collaborative.context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the assets of a use case.
 */
public class UcManager {

	private List<Asset<?>> assets = new ArrayList<>();

	public List<Asset<?>> getAssets() {
		return assets;
	}

	/**
	 * The asset whose model node has this id, or null.
	 */
	public Asset<?> findInstance(String id) {
		for (Asset<?> asset : assets) {
			if (asset.getModel().getId().equals(id)) {
				return asset;
			}
		}
		return null;
	}
}
