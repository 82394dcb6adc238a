/*
 * Serializable holder of a string value and an int type, both final. toString prints them as
 * "value: x, type: n".
 */
package unnamed;

import java.io.Serializable;

@SuppressWarnings("serial")
public class TypedValue2 implements Serializable
{
  private static final long serialVersionUID = 1L;

  public final String value;
  public final int type;

  public TypedValue2(String value, int type)
  {
    this.value = value;
    this.type = type;
  }

  @Override
  public String toString()
  {
    return "value: " + value + ", type: " + type;
  }
}
