package fr.belmerix.gind.modeler.genericmodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * A node of a generic model. User data are values kept beside the node by the code that handles
 * it; they are not part of the model.
 */
public class GJaxbNode {

	private String id = null;
	private QName type = null;
	private List<GJaxbStatusType> status = new ArrayList<>();
	private List<GJaxbProperty> property = new ArrayList<>();
	private Map<String, Object> userData = new HashMap<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public QName getType() {
		return type;
	}

	public void setType(QName type) {
		this.type = type;
	}

	public List<GJaxbStatusType> getStatus() {
		return status;
	}

	public List<GJaxbProperty> getProperty() {
		return property;
	}

	public Object getUserData(String key) {
		return userData.get(key);
	}

	public void setUserData(String key, Object value) {
		userData.put(key, value);
	}
}
