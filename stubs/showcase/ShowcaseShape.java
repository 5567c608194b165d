// Stand-in for the showcase (guided tour) library behind showcase.* (not served here): the shape
// of the highlight around a step's target.
package showcase;

public enum ShowcaseShape {
    CIRCLE, ROUNDED_RECTANGLE
}
