// Stand-in for com.michaelflisar.gdprdialog.GDPRLocation (see GDPR).
package com.michaelflisar.gdprdialog;

public enum GDPRLocation {
    IN_EAA_OR_UNKNOWN
}
