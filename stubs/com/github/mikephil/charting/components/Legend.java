// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend: the data set labels
// drawn above a chart.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
