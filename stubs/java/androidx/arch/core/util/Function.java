// Stand-in for androidx's arch Function: applies itself to an input.
package androidx.arch.core.util;

public interface Function<I, O> {
    O apply(I input);
}
