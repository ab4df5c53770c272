/*
 * Holds the key names that ColorProvider.getColor looks up in the current theme's color registry
 * to color IDL text.
 */
package net.sf.caltanix.editor;

@SuppressWarnings("unused")
public interface Colors {
	public static final String C_KEYWORD = "idl_keyword";
	public static final String C_TEXT = "idl_text";
	public static final String C_STRING = "idl_string";
	public static final String C_TYPE = "idl_type";
	public static final String C_COMMENT = "idl_comment";
	public static final String C_DOC_COMMENT = "idl_doc_comment";
	public static final String C_PREPROCESSOR = "idl_preproc";
}
