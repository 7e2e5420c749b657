/*
 * Immutable two-value holder built only through of(); either value may be null, and equals and
 * hashCode stay those of Object.
 */
package fr.m2m.capture;

public final class Pair<F, S>
{
    private final F first;
    private final S second;

    private Pair(final F first, final S second)
    {
        this.first = first;
        this.second = second;
    }

    public static <F, S> Pair<F, S> of(final F first, final S second)
    {
        return new Pair<>(first, second);
    }

    public F getFirst()
    {
        return this.first;
    }

    public S getSecond()
    {
        return this.second;
    }
}
