/*
 * Holds one interval of frame statistics, as built by FrameMetricsCollector.snapshot, and renders
 * them as a multi-line report. The counts are val, while the averages are var and can change after
 * creation. toString rounds each float to two decimals in the default locale, so 12.3456 prints as
 * 12.35 or 12,35.
 */
package app.frames

internal data class FrameStats(
    val frameCount: Int,
    val jankyFrameCount: Int,
    val jankyPercent: Float,
    var averageRenderDuration: Float,
    var averageLayoutMeasureDuration: Float,
    var averageDrawDuration: Float,
    var averageGpuDuration: Float,
    var averageAnimationDuration: Float
) {

    override fun toString(): String = buildString {
        appendLine("frames rendered: $frameCount")
        appendLine("janky frames: $jankyFrameCount (${"%.2f".format(jankyPercent)}% of all frames)")
        appendLine("average render duration: ${"%.2f".format(averageRenderDuration)} ms")
        appendLine("average layout measure duration: ${"%.2f".format(averageLayoutMeasureDuration)} ms")
        appendLine("average draw duration: ${"%.2f".format(averageDrawDuration)} ms")
        appendLine("average GPU commands duration: ${"%.2f".format(averageGpuDuration)} ms")
        appendLine("average animation duration: ${"%.2f".format(averageAnimationDuration)} ms")
    }
}
