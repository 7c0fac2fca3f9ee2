/*
 * Walks the steps in array order and hands each step's position to the processor method that
 * matches its kind.
 */
package unnamed

internal class StepChainProcessor(
    private val steps: Array<StepKind>,
    private val processor: StepProcessor,
    private val context: TaskHandle,
) {

    suspend fun run() {
        var index = 0
        for (item in steps) {
            val currentIndex = index++
            when (item.ordinal) {
                // A kind with ordinal 0 does nothing but still uses up an index, so for kinds [0,
                // 1] applyPrimary receives index 1.
                0 -> {}
                1 -> {
                    processor.applyPrimary(context, currentIndex)
                }
                2 -> {
                    processor.applySecondary(context, currentIndex)
                }
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }
}
