/*
 * A Busyable view that can also attach a Message2.
 */
package app.permission;

import feedback.Message2;

public interface BusyView extends Busyable {
    void attach(Message2 message);
}
