package app.notch;

import java.io.Serializable;

/** Told how a baseline-profile install ended (a result code and its payload) and of diagnostics. */
public interface ProfileDiagnostics {
    void onResultReceived(int code, Serializable data);

    void onDiagnosticReceived();
}
