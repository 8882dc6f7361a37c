// Stand-in for ksoap2's PropertyInfo (ksoap2 is not served here): one named parameter of a request.
package org.ksoap2.serialization;

/**
 * A named parameter value; the type is kept but the value is always written as its text.
 */
public class PropertyInfo {
	String name;
	Object value;
	Object type;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setType(Object type) {
		this.type = type;
	}
}
