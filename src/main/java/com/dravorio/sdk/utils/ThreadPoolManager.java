package com.dravorio.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
    /** One worker thread: the SDK's requests run one after another, in the order given. */
    public static final ExecutorService SINGLE_EXECUTOR = Executors.newSingleThreadExecutor();
}
