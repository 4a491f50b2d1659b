/*
 * Builds new executors whose threads are named from a domain string. Fixed and scheduled pools get
 * names through NamedThreadFactory, while NamedThreadPoolExecutor takes the domain as its name
 * prefix. Nothing is cached, so each call creates a separate pool.
 */
package app.util.thread

import app.jaltezo.thread.pool.NamedThreadPoolExecutor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal object ExecutorFactory {

    /**
     * Keeps threadCount threads and queues extra tasks without bound.
     */
    fun createFixedThreadPool(threadCount: Int, domain: String): ExecutorService =
        Executors.newFixedThreadPool(threadCount, NamedThreadFactory(domain))

    /**
     * threadCount is the core size, and delayed or periodic tasks run on those threads.
     */
    fun createScheduledThreadPool(threadCount: Int, domain: String): ScheduledThreadPoolExecutor =
        ScheduledThreadPoolExecutor(threadCount, NamedThreadFactory(domain))

    /**
     * The domain becomes threadNamePrefix, and keepAliveUnit is passed on as timeUnit.
     */
    @Suppress("LongParameterList")
    fun createThreadPoolExecutor(
        corePoolSize: Int,
        maxPoolSize: Int,
        keepAliveTime: Long,
        keepAliveUnit: TimeUnit,
        domain: String
    ): NamedThreadPoolExecutor =
        NamedThreadPoolExecutor(
            corePoolSize = corePoolSize,
            maxPoolSize = maxPoolSize,
            keepAliveTime = keepAliveTime,
            timeUnit = keepAliveUnit,
            threadNamePrefix = domain
        )
}
