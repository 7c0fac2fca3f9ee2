/*
 * Runs the given suspending call and returns its result unchanged.
 */
package com.belvetec.ang.cabinet

suspend fun callAndAwait(call: suspend () -> Any?) = call()
