/*
 * Binds the offline dialog layout to its badge, message and title text views. inflate loads the
 * layout and passes its root to bind. bind checks the three views in order and throws a
 * NullPointerException naming the first ID it cannot find; otherwise it returns a binding whose
 * getRoot gives the LinearLayout root.
 */
package sk.dalvetix.vydajka.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import sk.dalvetix.vydajka.R;

public final class DialogOfflineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView offlineBadge;

  @NonNull
  public final TextView offlineMessage;

  @NonNull
  public final TextView offlineTitle;

  private DialogOfflineBinding(@NonNull LinearLayout rootView, @NonNull TextView offlineBadge,
      @NonNull TextView offlineMessage, @NonNull TextView offlineTitle) {
    this.rootView = rootView;
    this.offlineBadge = offlineBadge;
    this.offlineMessage = offlineMessage;
    this.offlineTitle = offlineTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOfflineBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating without a parent, so the root gets no container layout parameters and is
    // not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOfflineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_offline, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOfflineBinding bind(@NonNull View rootView) {
    int id;
    // The checks run badge, message, then title. On a break, id names the lookup that failed, for
    // example offlineMessage when only the badge was found.
    missingId: {
      id = R.id.offlineBadge;
      TextView offlineBadge = ViewBindings.findChildViewById(rootView, id);
      if (offlineBadge == null) {
        break missingId;
      }

      id = R.id.offlineMessage;
      TextView offlineMessage = ViewBindings.findChildViewById(rootView, id);
      if (offlineMessage == null) {
        break missingId;
      }

      id = R.id.offlineTitle;
      TextView offlineTitle = ViewBindings.findChildViewById(rootView, id);
      if (offlineTitle == null) {
        break missingId;
      }

      return new DialogOfflineBinding((LinearLayout) rootView, offlineBadge, offlineMessage,
          offlineTitle);
    }
    // The message is the fixed prefix followed by the resource name of the missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
