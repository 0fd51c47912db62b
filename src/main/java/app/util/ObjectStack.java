/*
 * Array-backed LIFO stack whose array grows by one slot whenever a push finds it full; pop never
 * shrinks it, so capacity() reports the largest size reached.
 */
package app.util;

import java.util.Arrays;

public class ObjectStack<T> {

    private int size = 0;

    private Object elements[] = new Object[0];

    private void grow() {
        this.elements = Arrays.copyOf(this.elements, this.elements.length + 1);
    }

    public T push(T object) {
        if (this.size == this.elements.length) {
            this.grow();
        }
        this.elements[this.size++] = object;
        return object;
    }

    /**
     * Popping an empty stack returns null rather than throwing.
     */
    public T pop() {
        if (this.size < 1) {
            this.size = 0;
            return null;
        }
        T object = (T) this.elements[--this.size];
        return object;
    }

    public int capacity() {
        return this.elements.length;
    }
}
