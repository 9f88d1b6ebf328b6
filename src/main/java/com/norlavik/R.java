package com.norlavik;

public final class R {}
