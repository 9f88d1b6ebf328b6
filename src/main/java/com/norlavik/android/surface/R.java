package com.norlavik.android.surface;

public final class R {}
