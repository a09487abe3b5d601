// Stand-in for Play services' task: settled when made, with a result or an exception.
package e.f.a.d.n;

public class l<T> {
    private final T result;
    private final Exception exception;

    private l(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> l<T> forResult(T result) {
        return new l<>(result, null);
    }

    public static <T> l<T> forException(Exception exception) {
        return new l<>(null, exception);
    }

    // The task is already settled, so the listener runs at once when the task succeeded.
    public l<T> a(g_2<? super T> listener) {
        if (exception == null) {
            listener.a(result);
        }
        return this;
    }

    // Runs the listener at once when the task failed.
    public l<T> a(f_2 listener) {
        if (exception != null) {
            listener.a(exception);
        }
        return this;
    }
}
