/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.evrerel.flagship.features.articles.liveblog.model;
public class LiveBlogModel {}
