package com.borland.security.spi;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Destroyable;
import javax.security.auth.Subject;

/**
 * The attributes of an authenticated subject that authorization decisions rest on: the
 * attributes found at login (group, role, ...) and those of the principal's distinguished name.
 */
public class Privileges implements Destroyable {
	private String _name;
	private Subject _subject;
	private Map _attributes = new HashMap();
	private Map _dnAttributes;
	private boolean _destroyed = false;

	public Privileges(String subjectName, Subject subject) {
		_name = subjectName;
		_subject = subject;
	}

	public Subject getSubject() {
		return _subject;
	}

	public String getSubjectName() {
		return _name;
	}

	public Map getAttributes() {
		return _attributes;
	}

	public Map getDNAttributes() {
		return _dnAttributes;
	}

	public void setDNAttributes(Map dnAttributes) {
		_dnAttributes = dnAttributes;
	}

	public void destroy() {
		_attributes.clear();
		_dnAttributes = null;
		_subject = null;
		_destroyed = true;
	}

	public boolean isDestroyed() {
		return _destroyed;
	}

	public String toString() {
		return "Privileges[" + _name + "] " + _attributes + (_dnAttributes != null ? " " + _dnAttributes : "");
	}
}
