/*
 * Converts sync events between their local and remote forms. An event already in the requested
 * form is returned as is; otherwise a new one is built with the type, timestamp and id copied and
 * the direction mapped.
 */
package app.sync.event;

import app.common.Preconditions;

import app.sync.event.model.Event;
import app.sync.event.model.LocalEvent;
import app.sync.event.model.RemoteEvent;

public final class EventConverter {

    public static LocalEvent toLocal(Event event) {
        Preconditions.checkNotNull(event, "event");
        if (event instanceof LocalEvent) {
            return (LocalEvent) event;
        }
        // Any non-LocalEvent is cast to RemoteEvent. Only RECV maps to RECEIVED; every other
        // remote direction becomes SENT.
        RemoteEvent remoteEvent = (RemoteEvent) event;
        return LocalEvent.builder(remoteEvent.getDirection() == RemoteEvent.Direction.RECV
                ? LocalEvent.Direction.RECEIVED : LocalEvent.Direction.SENT, remoteEvent.getType())
                .setTimestamp(remoteEvent.getTimestamp())
                .setId(remoteEvent.getId())
                .build();
    }

    public static RemoteEvent toRemote(Event event) {
        Preconditions.checkNotNull(event, "event");
        if (event instanceof RemoteEvent) {
            return (RemoteEvent) event;
        }
        // Mirror of toLocal: only RECEIVED maps to RECV, and any other local direction becomes
        // SENT.
        LocalEvent localEvent = (LocalEvent) event;
        return RemoteEvent.builder(localEvent.getDirection() == LocalEvent.Direction.RECEIVED
                ? RemoteEvent.Direction.RECV : RemoteEvent.Direction.SENT, localEvent.getType())
                .setTimestamp(localEvent.getTimestamp())
                .setId(localEvent.getId())
                .build();
    }
}
