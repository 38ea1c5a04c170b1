/*
 * Binds SplashActivity's views by id and routes the skip frame's clicks to onClick through a
 * debouncing listener. unbind clears the fields and that listener, and it can run only once.
 */
package com.renvimex.io.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvimex.io.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  /**
   * Kept so unbind can detach the skip frame's click listener.
   */
  private View view7f0700bf;

  public SplashActivity_ViewBinding(SplashActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set;
    // SplashActivity binds right after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public SplashActivity_ViewBinding(final SplashActivity target, View source) {
    this.target = target;

    View view;
    target.ivSplash = Utils.findRequiredViewAsType(source, R.id.iv_splash, "field 'ivSplash'", ImageView.class);
    target.llSplash = Utils.findRequiredViewAsType(source, R.id.ll_img, "field 'llSplash'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.fra_jump, "field 'mFrajump' and method 'onClick'");
    target.mFrajump = Utils.castView(view, R.id.fra_jump, "field 'mFrajump'", FrameLayout.class);
    view7f0700bf = view;
    // The debouncing listener drops rapid repeat taps, so onClick runs once per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvjump = Utils.findRequiredViewAsType(source, R.id.tv_jump, "field 'mTvjump'", TextView.class);
    target.mIvadvert = Utils.findRequiredViewAsType(source, R.id.iv_advert, "field 'mIvadvert'", ImageView.class);
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    // A second unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivSplash = null;
    target.llSplash = null;
    target.mFrajump = null;
    target.mTvjump = null;
    target.mIvadvert = null;

    view7f0700bf.setOnClickListener(null);
    view7f0700bf = null;
  }
}
