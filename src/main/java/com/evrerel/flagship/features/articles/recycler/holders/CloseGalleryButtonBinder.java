/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.evrerel.flagship.features.articles.recycler.holders;
public class CloseGalleryButtonBinder {}
