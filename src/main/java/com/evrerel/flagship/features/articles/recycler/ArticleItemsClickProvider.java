/*
 * Declares an empty interface, so implementers owe no methods.
 */
package com.evrerel.flagship.features.articles.recycler;
public interface ArticleItemsClickProvider {}
