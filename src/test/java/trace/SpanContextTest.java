/*
 * Checks SpanContext's span lookup on a gRPC Context: the blank span when none is attached, the
 * attached one otherwise, and a null context rejected.
 */
package trace;

import static org.junit.Assert.assertSame;

import io.grpc.Context;
import io.opencensus.trace.Annotation;
import io.opencensus.trace.AttributeValue;
import io.opencensus.trace.BlankSpan;
import io.opencensus.trace.EndSpanOptions;
import io.opencensus.trace.Link;
import io.opencensus.trace.Span;
import java.util.Map;
import org.junit.Test;

public class SpanContextTest {

  @Test
  public void getSpanReturnsTheBlankSpanWhenNoneIsSetElseTheOneSet() {
    // A do-nothing Span with the invalid context, used only as a distinct instance to compare by
    // identity.
    Span span = new Span(io.opencensus.trace.SpanContext.INVALID, null) {
      @Override public void addAnnotation(String description, Map<String, AttributeValue> attributes) { }
      @Override public void addAnnotation(Annotation annotation) { }
      @Override public void addLink(Link link) { }
      @Override public void end(EndSpanOptions options) { }
    };

    assertSame(BlankSpan.INSTANCE, SpanContext.getSpan(Context.ROOT));
    Context withSpan = SpanContext.withSpan(Context.ROOT, span);
    assertSame(span, SpanContext.getSpan(withSpan));
    // withSpan gave a new context; ROOT itself still holds no span.
    assertSame(BlankSpan.INSTANCE, SpanContext.getSpan(Context.ROOT));
  }

  @Test(expected = NullPointerException.class)
  public void getSpanRejectsANullContext() {
    SpanContext.getSpan(null);
  }
}
