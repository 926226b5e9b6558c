// Stand-in for android.arch.lifecycle ViewModelStore: the view models kept for one
// activity or fragment across configuration changes.
package android.arch.lifecycle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewModelStore {

    private final HashMap<String, ViewModel> models = new HashMap<>();

    final void put(String key, ViewModel model) {
        ViewModel old = models.put(key, model);
        if (old != null && old != model) {
            old.onCleared();
        }
    }

    final ViewModel get(String key) {
        return models.get(key);
    }

    public final void clear() {
        List<ViewModel> cleared = new ArrayList<>(models.values());
        models.clear();
        for (ViewModel model : cleared) {
            model.onCleared();
        }
    }
}
