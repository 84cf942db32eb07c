// STAND-IN for androidx.viewbinding (the AAR is served only outside Maven Central): the interface that the
// hand-written bindings of com.ixrevan.sns.databinding implement.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
