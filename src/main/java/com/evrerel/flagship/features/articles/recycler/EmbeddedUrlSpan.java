package com.evrerel.flagship.features.articles.recycler;

import android.content.Intent;
import android.net.Uri;
import android.text.style.URLSpan;
import android.view.View;

/** A link in article text; a tap opens its url from the article's own context. */
public class EmbeddedUrlSpan extends URLSpan {
  private final RecyclerAdapterHelper helper;

  public EmbeddedUrlSpan(RecyclerAdapterHelper helper, String url) {
    super(url);
    this.helper = helper;
  }

  @Override
  public void onClick(View widget) {
    helper.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getURL())));
  }
}
