/*
 * Checks EventConverter in both directions. RECV maps to RECEIVED and back, SENT maps to SENT, and
 * type, timestamp and id are copied. A LocalEvent given to toLocal comes back as the same
 * instance, and null makes toRemote throw.
 */
package app.sync.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.sync.event.model.LocalEvent;
import app.sync.event.model.RemoteEvent;
import org.junit.Test;

public class EventConverterTest {

  @Test
  public void convertsDirectionAndKeepsTypeTimestampAndId() {
    // The builder takes direction and type, and timestamp and id are set on top of them.
    RemoteEvent remote = RemoteEvent.builder(RemoteEvent.Direction.RECV, "sync").setTimestamp(42).setId(7).build();

    LocalEvent local = EventConverter.toLocal(remote);

    assertEquals(LocalEvent.Direction.RECEIVED, local.getDirection());
    assertEquals("sync", local.getType());
    assertEquals(42, local.getTimestamp());
    assertEquals(7, local.getId());
    assertEquals(RemoteEvent.Direction.RECV, EventConverter.toRemote(local).getDirection());
    assertEquals(LocalEvent.Direction.SENT,
        EventConverter.toLocal(RemoteEvent.builder(RemoteEvent.Direction.SENT, "sync").build()).getDirection());
    // toLocal returns a LocalEvent unchanged as the very same object instead of building a copy.
    assertSame(local, EventConverter.toLocal(local));
  }

  @Test(expected = NullPointerException.class)
  public void rejectsNull() {
    // A null event ends in NullPointerException, the only outcome the test accepts.
    EventConverter.toRemote(null);
  }
}
