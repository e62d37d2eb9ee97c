// Stand-in for androidx.databinding:viewbinding, which no registry here serves: only what the
// bindings in sk.dalvetix.vydajka.databinding call.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A class that holds the views of one layout. */
public interface ViewBinding {
  /** The layout's root view. */
  @NonNull
  View getRoot();
}
