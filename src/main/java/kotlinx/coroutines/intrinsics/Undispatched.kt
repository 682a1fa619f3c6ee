/*
 * Starts a suspend block directly on the calling thread instead of through a dispatcher. Each
 * function casts the block to its compiled form, which takes the receiver and a continuation and
 * returns either a value or COROUTINE_SUSPENDED. startCoroutineUndispatched reports every outcome
 * to a completion continuation. startUndispatchedOrReturn runs the block as a ScopeCoroutine and
 * completes it once if it finished at once. It then returns the value, throws the failure, or
 * returns COROUTINE_SUSPENDED so the caller suspends.
 */
@file:JvmName("Undispatched")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package kotlinx.coroutines.intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.RECOVER_STACK_TRACES
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverStackTrace
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

// Runs the block right away in the caller's thread with the completion's context installed,
// then resumes the completion unless the block suspended.
fun <R, T> startCoroutineUndispatched(
  block: suspend R.() -> T,
  receiver: R,
  completion: Continuation<T>
) {
  // Registers the new coroutine with the debug probes before any of its code runs.
  probeCoroutineCreated(completion)
  val value = try {
    val context = completion.context
    // Installs the context's thread-local elements and keeps the previous values, which
    // restoreThreadContext needs to put them back.
    val oldValue = updateThreadContext(context, null)
    try {
      @Suppress("UNCHECKED_CAST")
      (block as (R, Continuation<T>) -> Any?)(receiver, completion)
    } finally {
      // Runs in finally so the restore happens whether the block returns, suspends or throws.
      restoreThreadContext(context, oldValue)
    }
  } catch (e: Throwable) {
    // Only exceptions thrown while the block runs synchronously land here, after the thread
    // context has been restored. They go to completion instead of the caller.
    completion.resumeWithException(e)
    return
  }
  // On suspension the block resumes completion itself later, so resuming here would resume it
  // twice.
  if (value === COROUTINE_SUSPENDED) return
  @Suppress("UNCHECKED_CAST")
  completion.resume(value as T)
}

fun <T, R> startUndispatchedOrReturn(
  coroutine: ScopeCoroutine<T>,
  receiver: R,
  block: suspend R.() -> T
): Any? {
  // The parent job is wired before the block runs, so the block starts already attached to its
  // parent.
  coroutine.initParentJob()
  val result = try {
    @Suppress("UNCHECKED_CAST")
    (block as (R, Continuation<T>) -> Any?)(receiver, coroutine)
  } catch (e: Throwable) {
    // The exception becomes a CompletedExceptionally value instead of propagating, so it goes through
    // makeCompletingOnce like a normal result.
    CompletedExceptionally(e)
  }
  // 如果执行start协程，并没有被挂起，那就执行后续的逻辑
  if (result !== COROUTINE_SUSPENDED) {
    // COMPLETING_WAITING_CHILDREN means children are still active. There is no final state yet, so
    // the caller must suspend.
    val state = coroutine.makeCompletingOnce(result)
    if (state !== COMPLETING_WAITING_CHILDREN) {
      if (state is CompletedExceptionally) {
        val exception = state.cause
        val continuation = coroutine.uCont
        // With stack trace recovery on and a continuation that is a stack frame, the exception is
        // rebuilt to include the caller's frames before it is thrown.
        val cause = if (RECOVER_STACK_TRACES && continuation is CoroutineStackFrame) {
          recoverStackTrace(exception, continuation)
        } else {
          exception
        }
        throw cause
      }
      // unboxState unwraps any internal box around the final state, giving the plain value.
      return state.unboxState()
    }
  }
  // Reached when the block suspended or when makeCompletingOnce returned COMPLETING_WAITING_CHILDREN.
  return COROUTINE_SUSPENDED
}
