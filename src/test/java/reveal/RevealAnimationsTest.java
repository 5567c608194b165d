/*
 * Checks that RevealAnimations.createReveal rejects a view whose parent is not Revealable and
 * otherwise hands the parent a RevealInfo for the view and centre, and that revealRadiusProperty
 * reads and writes the parent's radius.
 */
package reveal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RevealAnimationsTest {

  /**
   * Callbacks do nothing; only the last RevealInfo and the radius are kept, so the test can read
   * them back.
   */
  static class RevealLayout extends FrameLayout implements Revealable {
    Revealable.RevealInfo info;
    float radius;

    RevealLayout(Context context) {
      super(context);
    }

    @Override public void onRevealEnd() { }
    @Override public void onRevealStart() { }
    @Override public void onRevealCancel() { }
    @Override public void addRevealInfo(Revealable.RevealInfo revealInfo) { info = revealInfo; }
    @Override public float getRevealRadius() { return radius; }
    @Override public void setRevealRadius(float radius) { this.radius = radius; }
  }

  @Test
  public void revealHandsTheParentItsInfoAndTheRadiusPropertyDrivesIt() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    RevealLayout parent = new RevealLayout(activity);
    View view = new View(activity);
    parent.addView(view);
    // The parent becomes the content view of a set-up activity, so the view is attached to a
    // window when the reveal is built.
    activity.setContentView(parent);

    AnimationWrapper wrapper = RevealAnimations.createReveal(view, 5, 6, 0f, 10f);

    assertTrue(wrapper instanceof PlatformAnimationWrapper);
    assertSame(view, parent.info.getView());
    assertEquals(5, parent.info.centerX);
    // Writes through setRevealRadius into radius and reads back through getRevealRadius; the zero
    // delta demands the exact value.
    Revealable.revealRadiusProperty.set(parent, 4f);
    assertEquals(4f, Revealable.revealRadiusProperty.get(parent), 0f);
  }

  @Test(expected = IllegalArgumentException.class)
  public void revealNeedsARevealableParent() {
    // No activity is needed: a plain FrameLayout parent alone makes createReveal throw.
    Context context = RuntimeEnvironment.getApplication();
    FrameLayout parent = new FrameLayout(context);
    View view = new View(context);
    parent.addView(view);
    RevealAnimations.createReveal(view, 0, 0, 0f, 1f);
  }
}
