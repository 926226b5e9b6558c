// Stand-in for android.arch.lifecycle ViewModelStoreOwner (FragmentActivity and Fragment).
package android.arch.lifecycle;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
