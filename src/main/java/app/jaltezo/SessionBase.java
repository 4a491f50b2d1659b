package app.jaltezo;

import app.jaltezo.services.Services;

public class SessionBase {

    public static final class Status {
        /**
         * Whether the tracker's session is active; false when none is running.
         */
        public static boolean isActive() {
            // Creates the tracker if no one has asked for it yet.
            return Services.sessionTracker().isSessionActive();
        }
    }
}
