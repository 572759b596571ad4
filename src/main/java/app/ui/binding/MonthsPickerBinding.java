/*
 * Attaches the months_picker layout to a caller's ViewGroup and collects its twelve ToggleButtons
 * into final fields. There is no getRoot and no way to inflate detached: inflate adds the layout's
 * views to parent and binds against parent itself. bind checks the twelve toggles plus a
 * TableLayout with id expertDayOfMonth, and throws NullPointerException naming the first id it
 * cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import de.veldadex.nfcconfigurator.R;

import java.util.Objects;

public final class MonthsPickerBinding {
  /**
   * Each *Tog parameter is stored in the *Toggle field with the same prefix.
   */
  private MonthsPickerBinding(@NonNull View rootView, @NonNull ToggleButton aprTog,
      @NonNull ToggleButton augTog, @NonNull ToggleButton decTog,
      @NonNull TableLayout expertDayOfMonth, @NonNull ToggleButton febTog,
      @NonNull ToggleButton janTog, @NonNull ToggleButton julTog, @NonNull ToggleButton junTog,
      @NonNull ToggleButton marTog, @NonNull ToggleButton mayTog, @NonNull ToggleButton novTog,
      @NonNull ToggleButton octTog, @NonNull ToggleButton sepTog) {
    this.aprToggle = aprTog;
    this.augToggle = augTog;
    this.decToggle = decTog;
    this.febToggle = febTog;
    this.janToggle = janTog;
    this.julToggle = julTog;
    this.junToggle = junTog;
    this.marToggle = marTog;
    this.mayToggle = mayTog;
    this.novToggle = novTog;
    this.octToggle = octTog;
    this.sepToggle = sepTog;
  }

  @NonNull
  public static MonthsPickerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast with a NullPointerException whose message is parent, before anything is inflated.
    Objects.requireNonNull(parent, "parent");
    // With a non-null root and no attach flag, LayoutInflater adds the new views to parent and
    // returns parent, so the inflated tree has no separate handle here.
    inflater.inflate(R.layout.months_picker, parent);
    // bind searches everything under parent, so if parent already held a view with one of these
    // ids, that earlier view can be picked up instead of the new one.
    return bind(parent);
  }

  @NonNull
  public static MonthsPickerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that could not be found.
    int id;
    // Lookups run in the order shown, so with both jan_tog and apr_tog missing, the message names
    // apr_tog because it is tried first.
    missingId: {
      id = R.id.apr_tog;
      ToggleButton aprTog = ViewBindings.findChildViewById(rootView, id);
      if (aprTog == null) {
        break missingId;
      }

      id = R.id.aug_tog;
      ToggleButton augTog = ViewBindings.findChildViewById(rootView, id);
      if (augTog == null) {
        break missingId;
      }

      id = R.id.dec_tog;
      ToggleButton decTog = ViewBindings.findChildViewById(rootView, id);
      if (decTog == null) {
        break missingId;
      }

      // This TableLayout must be present for bind to succeed.
      id = R.id.expertDayOfMonth;
      TableLayout expertDayOfMonth = ViewBindings.findChildViewById(rootView, id);
      if (expertDayOfMonth == null) {
        break missingId;
      }

      id = R.id.feb_tog;
      ToggleButton febTog = ViewBindings.findChildViewById(rootView, id);
      if (febTog == null) {
        break missingId;
      }

      id = R.id.jan_tog;
      ToggleButton janTog = ViewBindings.findChildViewById(rootView, id);
      if (janTog == null) {
        break missingId;
      }

      id = R.id.jul_tog;
      ToggleButton julTog = ViewBindings.findChildViewById(rootView, id);
      if (julTog == null) {
        break missingId;
      }

      id = R.id.jun_tog;
      ToggleButton junTog = ViewBindings.findChildViewById(rootView, id);
      if (junTog == null) {
        break missingId;
      }

      id = R.id.mar_tog;
      ToggleButton marTog = ViewBindings.findChildViewById(rootView, id);
      if (marTog == null) {
        break missingId;
      }

      id = R.id.may_tog;
      ToggleButton mayTog = ViewBindings.findChildViewById(rootView, id);
      if (mayTog == null) {
        break missingId;
      }

      id = R.id.nov_tog;
      ToggleButton novTog = ViewBindings.findChildViewById(rootView, id);
      if (novTog == null) {
        break missingId;
      }

      id = R.id.oct_tog;
      ToggleButton octTog = ViewBindings.findChildViewById(rootView, id);
      if (octTog == null) {
        break missingId;
      }

      id = R.id.sep_tog;
      ToggleButton sepTog = ViewBindings.findChildViewById(rootView, id);
      if (sepTog == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameter order, since the twelve toggles
      // share one type and a swap would still compile.
      return new MonthsPickerBinding(rootView, aprTog, augTog, decTog, expertDayOfMonth,
          febTog, janTog, julTog, junTog, marTog, mayTog, novTog, octTog, sepTog);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Month toggles, each non-null once bind returns; they live in the view tree under parent, not
   * in this object.
   */
  @NonNull
  public final ToggleButton aprToggle;

  @NonNull
  public final ToggleButton augToggle;

  @NonNull
  public final ToggleButton decToggle;

  @NonNull
  public final ToggleButton febToggle;

  @NonNull
  public final ToggleButton janToggle;

  @NonNull
  public final ToggleButton julToggle;

  @NonNull
  public final ToggleButton junToggle;

  @NonNull
  public final ToggleButton marToggle;

  @NonNull
  public final ToggleButton mayToggle;

  @NonNull
  public final ToggleButton novToggle;

  @NonNull
  public final ToggleButton octToggle;

  @NonNull
  public final ToggleButton sepToggle;
}
