/*
 * The remote-side counterpart of the local event, with its own direction enum of SENT and RECV. A
 * direction cannot pass between the two kinds of event without a mapping. The builder takes
 * direction and type up front and leaves timestamp and id at 0 unless they are set.
 */
package app.sync.event.model;

public final class RemoteEvent extends Event {

  public enum Direction {
    SENT,
    RECV
  }

  private final Direction direction;

  private RemoteEvent(Direction direction, String type, long timestamp, long id) {
    super(type, timestamp, id);
    this.direction = direction;
  }

  public Direction getDirection() {
    return direction;
  }

  public static Builder builder(Direction direction, String type) {
    return new Builder(direction, type);
  }

  public static final class Builder {
    private final Direction direction;
    private final String type;
    private long timestamp;
    private long id;

    private Builder(Direction direction, String type) {
      this.direction = direction;
      this.type = type;
    }

    public Builder setTimestamp(long timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    public Builder setId(long id) {
      this.id = id;
      return this;
    }

    public RemoteEvent build() {
      return new RemoteEvent(direction, type, timestamp, id);
    }
  }
}
