/* Stand-in for the Vungle (Liftoff) ads SDK: ads load and play locally, with no network. */
package com.vungle.ads;

/**
 * Carries only a message; the SDK's VungleError is an exception that also holds an error code.
 */
public class VungleError {
    private final String m_message;

    public VungleError(String message) {
        m_message = message;
    }

    public String getMessage() {
        return m_message;
    }
}
