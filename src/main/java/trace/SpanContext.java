package trace;

import io.grpc.Context;
import io.opencensus.internal.Utils;
import io.opencensus.trace.BlankSpan;
import io.opencensus.trace.Span;

public final class SpanContext {
  /**
   * One key shared by getSpan and withSpan, so both read and write the same slot.
   */
  private static final Context.Key<Span> spanKey = Context.key("opencensus-trace-span-key");

  /**
   * Returns the span stored in the {@code context}, or a fallback span when none is set.
   *
   * @param context the specified context.
   * @return the span from the specified context.
   */
  public static Span getSpan(Context context) {
    Span span = spanKey.get(Utils.checkNotNull(context, "context"));
    // Callers never receive null from here; an unset slot yields BlankSpan.INSTANCE.
    return span == null ? BlankSpan.INSTANCE : span;
  }

  /**
   * Returns a new context with the given span set.
   *
   * @param context the parent context.
   * @param span the value to be set on the returned context.
   * @return a new context with the span attached.
   */
  public static Context withSpan(Context context, Span span) {
    return Utils.checkNotNull(context, "context").withValue(spanKey, span);
  }

}
