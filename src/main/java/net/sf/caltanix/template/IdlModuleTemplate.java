/*
 * Renders an empty IDL module declaration from an IdlModule, using a line separator fixed when
 * each instance is built.
 */
package net.sf.caltanix.template;

public class IdlModuleTemplate
{
  protected static String nl;
  /**
   * Sets the static nl only while the constructor runs, so the NL field initializer picks it up;
   * synchronized so concurrent calls cannot swap separators.
   */
  public static synchronized IdlModuleTemplate create(String lineSeparator)
  {
    nl = lineSeparator;
    IdlModuleTemplate result = new IdlModuleTemplate();
    nl = null;
    return result;
  }

  /**
   * A directly constructed instance sees nl null and uses the system line separator.
   */
  public final String NL = nl == null ? System.getProperties().getProperty("line.separator") : nl;
  protected final String TEXT_1 = "module ";
  /**
   * With name "Foo" and "\n", generate yields "module Foo {\n\t\n};\n".
   */
  protected final String TEXT_2 = " {" + NL + "\t" + NL + "};";
  protected final String TEXT_3 = NL;

  public String generate(Object argument)
  {
    final StringBuffer stringBuffer = new StringBuffer();
    
// Any argument that is not an IdlModule fails this cast with ClassCastException.
IdlModule idlModule = (IdlModule) argument;

    stringBuffer.append(TEXT_1);
    stringBuffer.append(idlModule.moduleName);
    stringBuffer.append(TEXT_2);
    stringBuffer.append(TEXT_3);
    return stringBuffer.toString();
  }
}
