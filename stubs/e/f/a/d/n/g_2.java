// Stand-in for Play services' task success listener.
package e.f.a.d.n;

public interface g_2<T> {
    void a(T result);
}
