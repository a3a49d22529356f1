package status;

/** Receives the OBD connection's state ("search", "ok", "error", "off") and its detail text. */
public interface StatusReporter {
    void report(String state, String detail);
}
