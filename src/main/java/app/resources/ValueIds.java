/*
 * Holds a single resource ID, assigned in a static initializer instead of inline.
 */
package app.resources;

public final class ValueIds
{

    public static final int default_color_choice_values;

    static
    {
        default_color_choice_values = 0x7f030002;
    }

    public ValueIds()
    {
    }
}
