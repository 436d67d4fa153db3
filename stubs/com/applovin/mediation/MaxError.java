/* Stand-in for the AppLovin MAX SDK: ads load and show locally, with no network. */
package com.applovin.mediation;

public class MaxError {
    private final String m_message;

    public MaxError(String message) {
        m_message = message;
    }

    public String getMessage() {
        return m_message;
    }

    @Override
    public String toString() {
        return m_message;
    }
}
