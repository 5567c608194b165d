package org.fentazo.workresttimer

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * The first-run intro: one page per entry of R.array.intro_titles / intro_texts; the button on
 * the last page closes it and returns to the main screen.
 */
class IntroActivity : AppCompatActivity() {

    private var page = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        page = savedInstanceState?.getInt("page") ?: 0
        findViewById<Button>(R.id.intro_next).setOnClickListener {
            if (page < resources.getStringArray(R.array.intro_titles).size - 1) {
                page++
                showPage()
            } else {
                finish()
            }
        }
        showPage()
    }

    private fun showPage() {
        val titles = resources.getStringArray(R.array.intro_titles)
        findViewById<TextView>(R.id.intro_title).text = titles[page]
        findViewById<TextView>(R.id.intro_text).text = resources.getStringArray(R.array.intro_texts)[page]
        findViewById<Button>(R.id.intro_next)
            .setText(if (page == titles.size - 1) R.string.intro_done else R.string.intro_next)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("page", page)
    }
}
