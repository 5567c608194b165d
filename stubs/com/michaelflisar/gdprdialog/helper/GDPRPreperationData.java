// Stand-in for com.michaelflisar.gdprdialog.helper.GDPRPreperationData (see GDPR): no location is
// looked up, so it carries nothing.
package com.michaelflisar.gdprdialog.helper;

public final class GDPRPreperationData {
}
