/*
 * A plain mutable holder with public fields; type starts null and start starts at 0.
 */
package com.evrerel.flagship.features.articles.models;

/** The text block being built: its type ("paragraph", "intro", "blockquote", ...) and start offset. */
public class TextBlockInfo {
  public String type;
  public int start;
}
