/*
 * Holds the views of one shelf grid cell, so a row built once can be fetched again from the view's
 * tag and reused; owner keeps the adapter that made it.
 */
package com.obvirio.epaper.magazine.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvirio.epaper.widget.CustomProgressBar;

public class BaseShelfAdapter$ViewHolder
{
  final BaseShelfAdapter owner;
  View magBg;
  ImageView magCheck;
  TextView magCount;
  ImageView magCover;
  ImageView magFlag;
  ImageView magStatus;
  TextView magText;
  View magTextBg;
  CustomProgressBar progress;
  
  public BaseShelfAdapter$ViewHolder(BaseShelfAdapter adapter)
  {
    this.owner = adapter;
  }
}
