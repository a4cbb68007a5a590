/*
 * Holds two values of independent types in final fields set once at construction; of builds one
 * with the types inferred from its arguments.
 */
package ch.dorlavo.performanceapplet.fx.util;

public class Pair<A, B> {

    private final A first;
    private final B second;

    public Pair(A elementA, B elementB) {
        this.first = elementA;
        this.second = elementB;
    }

    public static <A, B> Pair<A, B> of(A elementA, B elementB) {
        return new Pair<A, B>(elementA, elementB);
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }
}
