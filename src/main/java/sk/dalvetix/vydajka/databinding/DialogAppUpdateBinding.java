/*
 * Binds the update dialog layout to typed fields for its title, message, version badge, icon and
 * scrollable changelog. inflate loads the layout from the given inflater and passes its root to
 * bind. bind looks up six views in a fixed order and stops at the first one that is absent,
 * throwing a NullPointerException with that view's resource name. A returned binding therefore has
 * every field set, and getRoot gives back the LinearLayout root.
 */
package sk.dalvetix.vydajka.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import sk.dalvetix.vydajka.R;

public final class DialogAppUpdateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView updateChangelog;

  /**
   * Bound in addition to the updateChangelog text view, and bind succeeds only if both are
   * present.
   */
  @NonNull
  public final ScrollView updateChangelogScroll;

  @NonNull
  public final ImageView updateIcon;

  @NonNull
  public final TextView updateMessage;

  @NonNull
  public final TextView updateTitle;

  @NonNull
  public final TextView updateVersionBadge;

  private DialogAppUpdateBinding(@NonNull LinearLayout rootView,
      @NonNull TextView updateChangelog, @NonNull ScrollView updateChangelogScroll,
      @NonNull ImageView updateIcon, @NonNull TextView updateMessage, @NonNull TextView updateTitle,
      @NonNull TextView updateVersionBadge) {
    this.rootView = rootView;
    this.updateChangelog = updateChangelog;
    this.updateChangelogScroll = updateChangelogScroll;
    this.updateIcon = updateIcon;
    this.updateMessage = updateMessage;
    this.updateTitle = updateTitle;
    this.updateVersionBadge = updateVersionBadge;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAppUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no layout parameters from a container and is
    // never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAppUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view. The next step attaches it when
    // asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_app_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAppUpdateBinding bind(@NonNull View rootView) {
    int id;
    // Each step assigns id before its lookup, so a break leaves id at the view that failed. When
    // all six views are found, the block returns and the error code after it does not run.
    missingId: {
      id = R.id.updateChangelog;
      TextView updateChangelog = ViewBindings.findChildViewById(rootView, id);
      if (updateChangelog == null) {
        break missingId;
      }

      id = R.id.updateChangelogScroll;
      ScrollView updateChangelogScroll = ViewBindings.findChildViewById(rootView, id);
      if (updateChangelogScroll == null) {
        break missingId;
      }

      id = R.id.updateIcon;
      ImageView updateIcon = ViewBindings.findChildViewById(rootView, id);
      if (updateIcon == null) {
        break missingId;
      }

      id = R.id.updateMessage;
      TextView updateMessage = ViewBindings.findChildViewById(rootView, id);
      if (updateMessage == null) {
        break missingId;
      }

      id = R.id.updateTitle;
      TextView updateTitle = ViewBindings.findChildViewById(rootView, id);
      if (updateTitle == null) {
        break missingId;
      }

      id = R.id.updateVersionBadge;
      TextView updateVersionBadge = ViewBindings.findChildViewById(rootView, id);
      if (updateVersionBadge == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if the root is some other view type,
      // even after all six lookups succeed.
      return new DialogAppUpdateBinding((LinearLayout) rootView, updateChangelog,
          updateChangelogScroll, updateIcon, updateMessage, updateTitle, updateVersionBadge);
    }
    // getResourceName turns the numeric ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
