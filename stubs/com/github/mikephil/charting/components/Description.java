// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description.
package com.github.mikephil.charting.components;

/**
 * Has no text, unlike the library's default label.
 */
public class Description extends ComponentBase {
}
