/*
 * Groups text and background styling for three parts of an item (title, value and label), each
 * with a typeface, size and color, plus one background for the whole item. The nested holder
 * builds one style when it is created and returns that same instance on every call, so all code
 * reading from one holder shares one style.
 */
package app.theme;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;

public class ItemStyle {

  private Typeface titleTypeface;
  private float titleSize;
  private int titleColor;
  private ColorDrawable background;
  private ColorDrawable titleBackground;
  private Typeface valueTypeface;
  private float valueSize;
  private int valueColor;
  private ColorDrawable valueBackground;
  private Typeface labelTypeface;
  private float labelSize;
  private int labelColor;
  private ColorDrawable labelBackground;

  public ColorDrawable getBackground() {
    return background;
  }

  public ColorDrawable getTitleBackground() {
    return titleBackground;
  }

  public float getTitleSize() {
    return titleSize;
  }

  public Typeface getTitleTypeface() {
    return titleTypeface;
  }

  public int getTitleColor() {
    return titleColor;
  }

  public ColorDrawable getValueBackground() {
    return valueBackground;
  }

  public float getValueSize() {
    return valueSize;
  }

  public Typeface getValueTypeface() {
    return valueTypeface;
  }

  public int getValueColor() {
    return valueColor;
  }

  public ColorDrawable getLabelBackground() {
    return labelBackground;
  }

  public float getLabelSize() {
    return labelSize;
  }

  public Typeface getLabelTypeface() {
    return labelTypeface;
  }

  public int getLabelColor() {
    return labelColor;
  }

  public static class StyleHolder {

    /**
     * Set once in the constructor and never replaced, so it is never null.
     */
    private ItemStyle style;

    public StyleHolder() {
      style = new ItemStyle();
    }

    public ItemStyle getStyle() {
      return style;
    }

  }

}
