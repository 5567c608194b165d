/*
 * Holds a static null check that returns its argument, so a call can check a value and assign it
 * in one expression.
 */
package app.common;

public final class Preconditions {

  private Preconditions() {
  }

  /** Returns {@code reference}, or throws NullPointerException naming {@code name} when it is null. */
  public static <T> T checkNotNull(T reference, Object name) {
    if (reference == null) {
      throw new NullPointerException(String.valueOf(name));
    }
    return reference;
  }
}
