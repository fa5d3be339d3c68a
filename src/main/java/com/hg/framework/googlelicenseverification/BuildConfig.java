package com.hg.framework.googlelicenseverification;

public final class BuildConfig {
}
