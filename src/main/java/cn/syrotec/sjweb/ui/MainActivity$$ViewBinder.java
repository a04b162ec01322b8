/*
 * Connects MainActivity's view fields to the views in its layout and clears them again. bind looks
 * up each id in the source through the ButterKnife finder and casts the view to the field's type.
 * unbind sets the same nine fields back to null.
 */
package cn.syrotec.sjweb.ui;

import android.view.View;

import butterknife.ButterKnife;

import cn.syrotec.sjweb.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is required, so a layout lacking any of these ids makes the finder throw, with the
   * quoted field description in its message. The fields must not be private for these direct
   * assignments to compile. The pb and time ids feed the fields named progressBar and tv_time.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fl_root, "field 'fl_root'");
    target.fl_root = finder.castView(view, R.id.fl_root, "field 'fl_root'");
    view = finder.findRequiredView(source, R.id.pb, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.pb, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.iv_img, "field 'iv_img'");
    target.iv_img = finder.castView(view, R.id.iv_img, "field 'iv_img'");
    view = finder.findRequiredView(source, R.id.ll_logo, "field 'll_logo'");
    target.ll_logo = finder.castView(view, R.id.ll_logo, "field 'll_logo'");
    view = finder.findRequiredView(source, R.id.fl, "field 'fl'");
    target.fl = finder.castView(view, R.id.fl, "field 'fl'");
    view = finder.findRequiredView(source, R.id.iv_share, "field 'iv_share'");
    target.iv_share = finder.castView(view, R.id.iv_share, "field 'iv_share'");
    view = finder.findRequiredView(source, R.id.srl, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.srl, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.time, "field 'tv_time'");
    target.tv_time = finder.castView(view, R.id.time, "field 'tv_time'");
    view = finder.findRequiredView(source, R.id.tv_error, "field 'tv_error'");
    target.tv_error = finder.castView(view, R.id.tv_error, "field 'tv_error'");
  }

  /**
   * After this runs, any code reaching these fields through the activity sees null, so it belongs
   * after the activity stops using its views.
   */
  @Override public void unbind(T target) {
    target.fl_root = null;
    target.progressBar = null;
    target.iv_img = null;
    target.ll_logo = null;
    target.fl = null;
    target.iv_share = null;
    target.swipeRefreshLayout = null;
    target.tv_time = null;
    target.tv_error = null;
  }
}
