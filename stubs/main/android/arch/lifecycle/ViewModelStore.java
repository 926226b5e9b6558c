// Stand-in for android.arch.lifecycle ViewModelStore: the support library makes one for each
// activity or fragment and clears it when that is destroyed; nothing here stores a view model.
package android.arch.lifecycle;

public class ViewModelStore {

    /**
     * Does nothing here, unlike the real store, which clears its view models.
     */
    public final void clear() {
    }
}
