/*
 * Callback interface with one method that receives a vertical scroll position.
 */
package com.handmark.pulltorefresh.library.widget;

  public abstract interface OnScrollChangeListener
  {
    public abstract void onScrollChange(int scrollY);
  }
