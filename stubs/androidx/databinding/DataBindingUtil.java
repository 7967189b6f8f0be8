// Stand-in for androidx data binding (runtime not served on Maven Central): the app generates no binding
// classes, so a view is never a binding layout and bind fails as the library does for such views.
package androidx.databinding;

import android.view.View;

public final class DataBindingUtil {

    private DataBindingUtil() {
    }

    public static <T extends ViewDataBinding> T bind(View root) {
        throw new IllegalArgumentException("View is not a binding layout");
    }
}
