/*
 * Two-outcome callback: accept receives a T, reject receives a V.
 */
package unnamed;

public interface DualListener<T, V> {
    void accept(T t);

    void reject(V v);
}
