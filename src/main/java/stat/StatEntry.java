/*
 * Base of the per-period statistic points: each subclass supplies the ActivityPeriod, and the
 * values array is stored and returned by reference, so later changes through getValues or by the
 * caller show in the entry. Only the category name can be replaced afterwards. toString prints the
 * subclass's simple name, the period, the values and the quoted name; values {1f, 2.5f} print as
 * [1.0, 2.5], and a null name prints as 'null'.
 */
package stat;

import org.fentazo.workresttimer.objects.activity.ActivityPeriod;

import java.util.Arrays;

/**
 * One point of a statistics series: the values of one period (a day, week or month) and, for
 * per-category series, the category name.
 */
public abstract class StatEntry {

    protected float[] values;
    protected String categoryName;

    public StatEntry(float[] values, String categoryName) {
        this.values = values;
        this.categoryName = categoryName;
    }

    /** The period the values belong to. */
    public abstract ActivityPeriod getPeriod();

    public float[] getValues() {
        return values;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /** The label of a pie slice: the category name. */
    public String getLabel() {
        return categoryName;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + getPeriod() + ", values=" + Arrays.toString(values)
               + ", categoryName='" + categoryName + "'}";
    }
}
