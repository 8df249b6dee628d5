package server;

import java.util.ArrayList;
import java.util.List;

/** Read-only look at the stand-in server's stored state, for the tests' checks. */
public final class F2DServerState {

    private F2DServerState() {
    }

    /** The device tokens registered by the user with this email (empty when there is no such user). */
    public static List<String> devices(F2DServer server, String email) {
        synchronized (server) {
            F2DServer.User u = server.byEmail(email);
            return u == null ? new ArrayList<>() : new ArrayList<>(u.devices);
        }
    }

    /** How many offline notes wait for the user with this email (0 when unknown); does not consume them. */
    public static int pendingNotes(F2DServer server, String email) {
        synchronized (server) {
            F2DServer.User u = server.byEmail(email);
            return u == null || !server.notes.containsKey(u.id) ? 0 : server.notes.get(u.id).size();
        }
    }

    /** The stored profile of the user with this email as "first last image" (null when unknown). */
    public static String profile(F2DServer server, String email) {
        synchronized (server) {
            F2DServer.User u = server.byEmail(email);
            return u == null ? null : u.first + " " + u.last + " " + u.image;
        }
    }
}
