package org.fentazo.workresttimer

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * The one-page intro to categories, shown once to users who saw the first intro before it
 * existed.
 */
class IntroNewCategoryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        findViewById<TextView>(R.id.intro_title).setText(R.string.intro_new_category_title)
        findViewById<TextView>(R.id.intro_text).setText(R.string.intro_new_category_text)
        val button = findViewById<Button>(R.id.intro_next)
        button.setText(R.string.intro_new_category_done)
        button.setOnClickListener { finish() }
    }
}
