package unnamed

private suspend fun TaskHandle.lazyTask(
    validator: Validator,
    gate: Boolean,
    strict: Boolean,
    action: (Any?) -> Any?
): Any? = if (!gate) action((this as TaskHandleImpl).unwrap()) else {
    val kind = if (strict) StartMode.DEFERRED else StartMode.IMMEDIATE
    // Outside strict mode the token is held around runTask whenever checkReady is false, and
    // the token acquired is the one released after, also when the action throws.
    val token = if (!strict && !checkReady()) validator.lockToken() else null
    token?.acquire()
    try {
        runTask(kind, TaskBody(action))
    } finally {
        token?.release()
    }
}
