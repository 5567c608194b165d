// Stand-in for com.michaelflisar.gdprdialog.GDPRSetup (see GDPR): the dialog's setup, which the
// plain stand-in dialog does not vary.
package com.michaelflisar.gdprdialog;

public final class GDPRSetup {
}
