package net.sf.caltanix.idl;

/**
 * Told each time a file's model is parsed again.
 */
public interface ModelChangedListener {

	void modelChanged(Specification oldModel, Specification newModel);
}
