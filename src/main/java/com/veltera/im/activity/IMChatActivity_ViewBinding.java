/*
 * Binds the imageGallery view of an IMChatActivity by id, searching from the window's decor view
 * unless a source view is given, and clears that field when unbind is called.
 */
package com.veltera.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltera.im.R;

public class IMChatActivity_ViewBinding implements Unbinder {
  private IMChatActivity target;

  @UiThread
  public IMChatActivity_ViewBinding(IMChatActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IMChatActivity_ViewBinding(IMChatActivity target, View source) {
    this.target = target;

    target.imageGallery = Utils.findRequiredView(source, R.id.imageGallery, "field 'imageGallery'");
  }

  @Override
  @CallSuper
  public void unbind() {
    IMChatActivity target = this.target;
    // Each binder can be unbound only once, because target is nulled next and a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageGallery = null;
  }
}
