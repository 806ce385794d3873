/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.evrerel.flagship.features.articles.models;
public class GalleryParentItem {}
