package app.jaltezo.thread.pool

import app.util.thread.NamedThreadFactory
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * A ThreadPoolExecutor whose threads are named after the prefix.
 */
internal class NamedThreadPoolExecutor(
    corePoolSize: Int,
    maxPoolSize: Int,
    keepAliveTime: Long,
    timeUnit: TimeUnit,
    threadNamePrefix: String
) : ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, timeUnit, LinkedBlockingQueue(), NamedThreadFactory(threadNamePrefix))
