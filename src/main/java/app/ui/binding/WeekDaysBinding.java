/*
 * Binds the week_days layout: seven weekday toggles, five week toggles and two ParameterView
 * widgets. Unlike the other bindings it keeps no root view and has no getRootView. inflate merges
 * the layout's children into a given parent and then binds that parent, while bind accepts any
 * view that has all fifteen ids below it. bind checks the ids in a fixed order and throws an error
 * naming the first one that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import de.veldadex.nfcconfigurator.R;
import de.veldadex.nfcconfigurator.tools.ParameterView;

import java.util.Objects;

/**
 * Holds fourteen final fields, each set once from a view that bind has already found, so none is
 * null after construction.
 */
public final class WeekDaysBinding {
  /**
   * Day fields use full names, while their ids use short forms such as R.id.fri and R.id.thurs, so
   * search the layout by id rather than by field name.
   */
  @NonNull
  public final ToggleButton friday;

  @NonNull
  public final ToggleButton monday;

  @NonNull
  public final ToggleButton saturday;

  @NonNull
  public final ToggleButton sunday;

  @NonNull
  public final ToggleButton thursday;

  @NonNull
  public final ToggleButton tuesday;

  @NonNull
  public final ToggleButton wednesday;

  /**
   * week1 through week5 come from R.id.week_1 through R.id.week_5 in order.
   */
  @NonNull
  public final ToggleButton week1;

  @NonNull
  public final ToggleButton week2;

  @NonNull
  public final ToggleButton week3;

  @NonNull
  public final ToggleButton week4;

  @NonNull
  public final ToggleButton week5;

  /**
   * Cast to ParameterView from the tools package, so the view with this id must be of that class,
   * or bind throws ClassCastException rather than reporting it missing.
   */
  @NonNull
  public final ParameterView weekDayView;

  @NonNull
  public final ParameterView weekView;

  /**
   * Only bind calls this. The twelve ToggleButton parameters sit side by side, so passing tuesday
   * where thursday belongs would still compile; the order of bind's return call must match this
   * list exactly.
   */
  private WeekDaysBinding(@NonNull View rootView, @NonNull ToggleButton friday,
      @NonNull ToggleButton monday, @NonNull ToggleButton saturday, @NonNull ToggleButton sunday,
      @NonNull ToggleButton thursday, @NonNull ToggleButton tuesday,
      @NonNull ToggleButton wednesday, @NonNull ToggleButton week1, @NonNull ToggleButton week2,
      @NonNull ToggleButton week3, @NonNull ToggleButton week4, @NonNull ToggleButton week5,
      @NonNull LinearLayout weekDayLayout, @NonNull ParameterView weekDayView,
      @NonNull ParameterView weekView) {
    this.friday = friday;
    this.monday = monday;
    this.saturday = saturday;
    this.sunday = sunday;
    this.thursday = thursday;
    this.tuesday = tuesday;
    this.wednesday = wednesday;
    this.week1 = week1;
    this.week2 = week2;
    this.week3 = week3;
    this.week4 = week4;
    this.week5 = week5;
    this.weekDayView = weekDayView;
    this.weekView = weekView;
  }

  /**
   * view must be an ancestor of the toggles, not one of them, because the lookups search below the
   * given view.
   */
  @NonNull
  public static WeekDaysBinding bind(@NonNull View view) {
    // Always holds the id of the lookup in progress, so after a failed lookup it names the missing
    // view.
    int id;
    // Any failed lookup breaks out of this labelled block, skipping the return and reaching the
    // exception below. Lookups start with the day toggles in the order fri, mon, sat, sun, thurs,
    // tues, wed; if mon and wed were both missing, mon is named.
    missingId: {
      id = R.id.fri;
      ToggleButton friday = (ToggleButton) ViewBindings.findChildViewById(view, id);
      if (friday == null) {
        break missingId;
      }

      id = R.id.mon;
      ToggleButton monday = (ToggleButton) ViewBindings.findChildViewById(view, id);
      if (monday == null) {
        break missingId;
      }

      id = R.id.sat;
      ToggleButton saturday = (ToggleButton) ViewBindings.findChildViewById(view, id);
      if (saturday == null) {
        break missingId;
      }

      id = R.id.sun;
      ToggleButton sunday = (ToggleButton) ViewBindings.findChildViewById(view, id);
      if (sunday == null) {
        break missingId;
      }

      id = R.id.thurs;
      ToggleButton thursday = (ToggleButton) ViewBindings.findChildViewById(view, id);
      if (thursday == null) {
        break missingId;
      }

      id = R.id.tues;
      ToggleButton tuesday = (ToggleButton) ViewBindings.findChildViewById(view, id);
      if (tuesday == null) {
        break missingId;
      }

      id = R.id.wed;
      ToggleButton wednesday = (ToggleButton) ViewBindings.findChildViewById(view, id);
      if (wednesday == null) {
        break missingId;
      }

      id = R.id.week_1;
      ToggleButton week1 = (ToggleButton) ViewBindings.findChildViewById(view, id);
      if (week1 == null) {
        break missingId;
      }

      id = R.id.week_2;
      ToggleButton week2 = (ToggleButton) ViewBindings.findChildViewById(view, id);
      if (week2 == null) {
        break missingId;
      }

      id = R.id.week_3;
      ToggleButton week3 = (ToggleButton) ViewBindings.findChildViewById(view, id);
      if (week3 == null) {
        break missingId;
      }

      id = R.id.week_4;
      ToggleButton week4 = (ToggleButton) ViewBindings.findChildViewById(view, id);
      if (week4 == null) {
        break missingId;
      }

      id = R.id.week_5;
      ToggleButton week5 = (ToggleButton) ViewBindings.findChildViewById(view, id);
      if (week5 == null) {
        break missingId;
      }

      id = R.id.week_day_layout;
      LinearLayout weekDayLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
      if (weekDayLayout == null) {
        break missingId;
      }

      id = R.id.week_day_view;
      ParameterView weekDayView = (ParameterView) ViewBindings.findChildViewById(view, id);
      if (weekDayView == null) {
        break missingId;
      }

      id = R.id.week_view;
      ParameterView weekView = (ParameterView) ViewBindings.findChildViewById(view, id);
      if (weekView == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups found a view.
      return new WeekDaysBinding(view, friday, monday, saturday, sunday, thursday,
          tuesday, wednesday, week1, week2, week3, week4, week5, weekDayLayout, weekDayView,
          weekView);
    }
    // getResourceName turns the numeric id into a name of the form package:id/entry, which makes
    // the message readable, for example "Missing required view with ID: <package>:id/week_3".
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  // The layout's children are merged into the parent, so the parent is bound.
  @NonNull
  public static WeekDaysBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails with a NullPointerException whose message is "parent" before anything is inflated,
    // since the children need a parent to merge into and bind needs a real view.
    Objects.requireNonNull(parent, "parent");
    // Attaches the layout's children directly to parent. If parent already held views with these
    // ids, for example after inflating twice, each lookup returns the first match in the tree,
    // which may be an earlier copy.
    inflater.inflate(R.layout.week_days, parent);
    return bind(parent);
  }
}
