/*
 * Holds the module name that the IDL template writes after the module keyword.
 */
package net.sf.caltanix.template;

public class IdlModule {
	public String moduleName;
}
