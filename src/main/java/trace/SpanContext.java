package trace;

import d6.i_2;
import d6.n_2;
import z5.b_2;

public final class SpanContext {
  /**
   * One key shared by getSpan and withSpan, so both read and write the same slot.
   */
  private static final b_2.d_2<n_2> spanKey = b_2.M("opencensus-trace-span-key");

  /**
   * Returns the span stored in the {@code context}, or a fallback span when none is set.
   *
   * @param context the specified context.
   * @return the span from the specified context.
   */
  public static n_2 getSpan(b_2 context) {
    n_2 span = spanKey.a(c6.b_2.b(context, "context"));
    // Callers never receive null from here; an unset slot yields i_2.e.
    return span == null ? i_2.e : span;
  }

  /**
   * Returns a new context with the given span set.
   *
   * @param context the parent context.
   * @param span the value to be set on the returned context.
   * @return a new context with the span attached.
   */
  public static b_2 withSpan(b_2 context, n_2 span) {
    return c6.b_2.b(context, "context").Z(spanKey, span);
  }

}
