package fr.belmerix.gind.rio;

/**
 * The collaborative model: the namespace of its node and edge types.
 */
public class PluginCollaborativeModel {

	public static final String COLLABORATIVE_NAMESPACE = "http://fr.belmerix.gind/collaborative-model";
}
