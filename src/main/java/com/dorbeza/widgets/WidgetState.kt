package com.dorbeza.widgets

/** Which root of the medium widget is shown. */
enum class WidgetState { ERROR_NO_INTERNET, LOADING, LOADED }
