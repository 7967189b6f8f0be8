package com.garmetro.flutter_xrouter;

public final class R {
    private R() {}
}
