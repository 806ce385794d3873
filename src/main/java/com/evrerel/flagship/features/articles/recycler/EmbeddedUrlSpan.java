/*
 * Passes the url straight to URLSpan, so getURL and the tap behaviour come from the platform
 * class.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.text.style.URLSpan;

/** A link in article text; a tap opens its url from the tapped view's context, as URLSpan does. */
public class EmbeddedUrlSpan extends URLSpan {

  public EmbeddedUrlSpan(RecyclerAdapterHelper helper, String url) {
    super(url);
  }
}
