package com.norlavik.locator;

public final class R {
}
