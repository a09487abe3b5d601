// Stand-in for Play services' task failure listener.
package e.f.a.d.n;

public interface f_2 {
    void a(Exception exception);
}
