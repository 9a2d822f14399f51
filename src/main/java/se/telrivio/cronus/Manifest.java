/*
 * Holds the string name of the panel's daemon permission, nested under permission.
 */
package se.telrivio.cronus;

@SuppressWarnings("unused")
public final class Manifest {
  public static final class permission {
    public static final String DAEMON = "se.telrivio.cronus.permission.DAEMON";
  }
}
