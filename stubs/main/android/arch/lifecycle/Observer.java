// Stand-in for android.arch.lifecycle Observer: receives LiveData values.
package android.arch.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}
