package com.torlavex.synergy.integration.util.common;

import com.torlavex.synergy.integration.util.DefaultValuedMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.eclipse.core.resources.IResource;

/**
 * Extends CMSResource with other functionalities, specifically for objects
 * involved in history retrieval.
 */
public class CMSHistoryResource extends CMSResource {

	/**
	 * Fixed so that serialized instances stay readable while the class's fields keep the same
	 * shape.
	 */
	static final long serialVersionUID = 529198477507225593L;
	/**
	 * Starts empty rather than null, so an instance built without an attribute map still returns
	 * "" for the comment.
	 */
	public String comment = "";
	/**
	 * Null unless set through the IResource constructor or setResource; the other constructors
	 * never assign it.
	 */
	private IResource _res;
	/**
	 * Null until setPredecessor is called, so getPredecessor can return null.
	 */
	private Collection<String> _predecessorlist;
	/**
	 * Null until setSuccessor is called, so getSuccessor can return null.
	 */
	private Collection<String> _successrorlist;
	private boolean _isparallel;

	/**
	 * Copies only connectionName, name, version, type, instance, status, task, owner and release.
	 * Path, both dates, description, projectPurpose, projectFourPartName, projectNatureList and
	 * comment keep their empty defaults.
	 */
	public CMSHistoryResource(CMSResource objProps) {
		name = objProps.name;
		version = objProps.version;
		type = objProps.type;
		instance = objProps.instance;
		connectionName = objProps.connectionName;
		status = objProps.status;
		task = objProps.task;
		owner = objProps.owner;
		release = objProps.release;
		_res = null;
	}
	
	/**
	 * The superclass fills the common fields first, and this constructor then adds only the
	 * comment attribute. A map built with "" as its default gives "" rather than null when the
	 * comment key is absent.
	 */
	public CMSHistoryResource(String connectionName, Map<String, String> attributeMap) {
		super(connectionName, attributeMap);
		Map<String, String> attrMap = new DefaultValuedMap<String, String>(attributeMap, "");
		this.comment = attrMap.get(AttributeName.COMMENT);
	}

	/**
	 * Constructor.
	 * 
	 * @param res
	 *            Synergy object
	 */
	public CMSHistoryResource(IResource res) {
		// Only the resource is set; every inherited String field stays "" and both lists stay
		// null.
		_res = res;
	}

	/**
	 * Returns a collection containing the object's predecessors.
	 * 
	 * @return Collection - the object's predecessors
	 */
	public Collection<String> getPredecessor() {
		// Returns the read-only copy made by setPredecessor, or null if it was never called.
		return _predecessorlist;
	}

	/**
	 * Returns the object.
	 * 
	 * @return Synergy object
	 */
	public IResource getResource() {
		return _res;
	}

	/**
	 * Returns a collection containing the object's successors.
	 * 
	 * @return Collection - the object's successors
	 */
	public Collection<String> getSuccessor() {
		// Returns the read-only copy made by setSuccessor, or null if it was never called.
		return _successrorlist;
	}

	/**
	 * Returns a flag indicating whether the object is part of a parallel
	 * development structure.
	 * 
	 * @return True - the object is part of a parallel development structure
	 *         False - otherwise
	 */
	public boolean isParallel() {
		return _isparallel;
	}

	/**
	 * Sets a flag that describes whether the object is part of a parallel
	 * development structure or not.
	 * 
	 * @param flag
	 *            True or False
	 */
	public void setParallel(boolean flag) {
		_isparallel = flag;
	}

	/**
	 * Sets the object's predecessors.
	 * 
	 * @param listPred
	 *            The list of predecessors to be added
	 */
	public void setPredecessor(Collection<String> listPred) {
		// Copies before wrapping, so later changes to the caller's collection do not show here and
		// callers cannot modify the result. A null argument throws NullPointerException from the
		// ArrayList constructor.
		_predecessorlist = Collections.unmodifiableCollection(new ArrayList<String>(listPred));
	}

	/**
	 * Sets the resource.
	 * 
	 * @param res
	 *            The Synergy object
	 */
	public void setResource(IResource res) {
		this._res = res;
	}

	/**
	 * Sets the object's successors.
	 * 
	 * @param listSuccessors
	 *            The list of successors to be added.
	 */
	public void setSuccessor(Collection<String> listSuccessors) {
		// Same copy-then-wrap rule as setPredecessor; a null argument throws NullPointerException.
		_successrorlist = Collections.unmodifiableCollection(new ArrayList<String>(listSuccessors));
	}
}
