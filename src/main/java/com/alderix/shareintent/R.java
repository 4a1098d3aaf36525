package com.alderix.shareintent;

public final class R {
}
