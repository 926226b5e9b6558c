// Stand-in for android.arch.lifecycle ViewModel (lifecycle 1.1.1 is not served here), as used by
// the support library's LoaderManagerImpl.
package android.arch.lifecycle;

public abstract class ViewModel {

    // Called when the ViewModelStore holding this model is cleared.
    protected void onCleared() {
    }
}
