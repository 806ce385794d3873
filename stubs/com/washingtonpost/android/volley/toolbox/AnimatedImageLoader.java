// Stand-in for the maker's image library (not served): the image loader the article helper holds.
package com.washingtonpost.android.volley.toolbox;

public class AnimatedImageLoader {}
