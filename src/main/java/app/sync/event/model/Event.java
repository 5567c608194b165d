/*
 * Holds the fields shared by local and remote events, none of which change after construction. The
 * package-private constructor limits subclasses to this package.
 */
package app.sync.event.model;

/** An event of some type at a timestamp, in its local or its remote form. */
public abstract class Event {

  private final String type;
  private final long timestamp;
  private final long id;

  Event(String type, long timestamp, long id) {
    this.type = type;
    this.timestamp = timestamp;
    this.id = id;
  }

  public String getType() {
    return type;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public long getId() {
    return id;
  }
}
