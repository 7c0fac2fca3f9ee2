package unnamed

private suspend fun TaskHandle.lazyTask(
    validator: Validator,
    gate: Boolean,
    strict: Boolean,
    action: (Any?) -> Any?
): Any? = if (!gate) action((this as TaskHandleImpl).unwrap()) else {
    val kind = if (strict) StartMode.DEFERRED else StartMode.IMMEDIATE
    // Outside strict mode the token is held around runTask whenever checkReady is false, and
    // released after.
    if (!strict) {
        if (!checkReady()) {
            val token = validator.lockToken()
            token.acquire()
        }
    }
    val result = runTask(kind, TaskBody(action))
    if (strict) result else {
        if (!checkReady()) {
            val token = validator.lockToken()
            token.release()
        }
        result
    }
}
