package com.obvirio.epaper.magazine.adapter;

/**
 * Implemented by the hosting Context to learn that a page image was tapped.
 */
public abstract interface BigImgScanPageAdapter$OnSwitchConciseModeListener
{
  public abstract void onSwitchConciseMoode();
}
