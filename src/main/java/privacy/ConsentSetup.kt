/*
 * create returns a new GDPRSetup on every call, with the library's default options.
 */
package privacy

import android.content.Context
import com.michaelflisar.gdprdialog.GDPRSetup

/**
 * The setup of the privacy consent dialog the app shows before personalised ads.
 */
object ConsentSetup {

    @JvmStatic
    fun create(context: Context): GDPRSetup = GDPRSetup()
}
