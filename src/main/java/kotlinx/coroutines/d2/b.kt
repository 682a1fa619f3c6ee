@file:JvmName("b")

package kotlinx.coroutines.d2

import h.w.j.a.g_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.i0
import kotlinx.coroutines.internal.t
import kotlinx.coroutines.internal.u
import kotlinx.coroutines.internal.z
import kotlinx.coroutines.l1
import kotlinx.coroutines.r

// Runs the block right away in the caller's thread with the completion's context installed,
// then resumes the completion unless the block suspended.
fun <R, T> a(
  block: suspend R.() -> T,
  receiver: R,
  completion: Continuation<T>
) {
  g_2.a(completion)
  val value = try {
    val context = completion.context
    val oldValue = z.c(context, null)
    try {
      @Suppress("UNCHECKED_CAST")
      (block as (R, Continuation<T>) -> Any?)(receiver, completion)
    } finally {
      // Runs in finally so the restore happens whether the block returns, suspends or throws.
      z.a(context, oldValue)
    }
  } catch (e: Throwable) {
    completion.resumeWithException(e)
    return
  }
  // On suspension the block resumes completion itself later, so resuming here would resume it
  // twice.
  if (value === COROUTINE_SUSPENDED) return
  @Suppress("UNCHECKED_CAST")
  completion.resume(value as T)
}

fun <T, R> b(
  coroutine: t<T>,
  receiver: R,
  block: suspend R.() -> T
): Any? {
  coroutine.r0()
  val result = try {
    @Suppress("UNCHECKED_CAST")
    (block as (R, Continuation<T>) -> Any?)(receiver, coroutine)
  } catch (e: Throwable) {
    // The exception becomes an r value instead of propagating, so it goes through coroutine.T like
    // a normal result.
    r(e)
  }
  // 如果执行start协程，并没有被挂起，那就执行后续的逻辑
  if (result !== COROUTINE_SUSPENDED) {
    val state = coroutine.T(result)
    if (state !== l1.b) {
      if (state is r) {
        val exception = state.a
        val continuation = coroutine.d
        val cause = if (i0.d() && continuation is CoroutineStackFrame) {
          u.a(exception, continuation)
        } else {
          exception
        }
        throw cause
      }
      return l1.h(state)
    }
  }
  // Reached when the block suspended or when T returned l1.b.
  return COROUTINE_SUSPENDED
}
