package com.beltetor.sdk.listener;

/**
 * Receives notifications about a page being opened, closed or canceled.
 */
public interface PageListener {
  public abstract void onPageOpen();

  public abstract void onPageClose();

  public abstract void onPageCanceled();
}
