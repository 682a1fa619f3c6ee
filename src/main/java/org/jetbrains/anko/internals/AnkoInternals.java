/*
 * Builds and launches explicit Intents from name and value pairs. createIntent checks its
 * arguments, makes the Intent and fills it only when pairs are given. internalStartActivity starts
 * the activity from that Intent. fillIntentArguments walks the pairs in order and picks a putExtra
 * overload by each value's runtime type. A value that no branch accepts throws AnkoException,
 * which stops the whole build.
 */
package org.jetbrains.anko.internals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoException;

import java.io.Serializable;

public final class AnkoInternals {
    /**
     * Builds an explicit Intent for clazz. Each pair's String from getFirst() becomes an extra name and
     * getSecond() its value. An empty params array gives an Intent with no extras.
     */
    public static final <T> Intent createIntent(Context ctx, Class<? extends T> clazz, Pair<String, ? extends Object>[] params) {
        // Each check throws with the parameter's name when the argument is null, before any Intent
        // exists.
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(clazz, "clazz");
        Intrinsics.checkNotNullParameter(params, "params");
        // The target is fixed by ctx's package and clazz. Extras never change it.
        Intent result = new Intent(ctx, clazz);
        // An empty array leaves the Intent without extras; fillIntentArguments would add nothing
        // either.
        if (params.length != 0) {
            fillIntentArguments(result, params);
        }
        return result;
    }

    /**
     * Starts the activity from ctx. An unsupported extra type throws before startActivity is
     * reached.
     */
    public static final void internalStartActivity(Context ctx, Class<? extends Activity> activity, Pair<String, ? extends Object>[] params) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(params, "params");
        // Exceptions from startActivity, such as ActivityNotFoundException, are not caught here
        // and reach the caller.
        ctx.startActivity(createIntent(ctx, activity, params));
    }

    /**
     * Copies every pair in array order. A repeated name keeps the last value, because putExtra
     * overwrites.
     */
    private static final void fillIntentArguments(Intent intent, Pair<String, ? extends Object>[] params) {
        for (Pair<String, ? extends Object> pair : params) {
            // A null value is still stored, as a null Serializable, so the name is present in the
            // extras.
            if (pair.getSecond() != null) {
                // The first matching instanceof decides which putExtra overload stores the value,
                // so branch order matters.
                if (pair.getSecond() instanceof Integer) {
                    // Numeric values unbox through Number to the matching primitive, so each must
                    // be read back with the getter of that type: an Integer needs getIntExtra, a
                    // Long needs getLongExtra.
                    intent.putExtra(pair.getFirst(), ((Number) pair.getSecond()).intValue());
                } else if (pair.getSecond() instanceof Long) {
                    intent.putExtra(pair.getFirst(), ((Number) pair.getSecond()).longValue());
                } else if (pair.getSecond() instanceof CharSequence) {
                    intent.putExtra(pair.getFirst(), (CharSequence) pair.getSecond());
                } else if (pair.getSecond() instanceof String) {
                    intent.putExtra(pair.getFirst(), (String) pair.getSecond());
                } else if (pair.getSecond() instanceof Float) {
                    // A Float stays a float extra and is not widened to double.
                    intent.putExtra(pair.getFirst(), ((Number) pair.getSecond()).floatValue());
                } else if (pair.getSecond() instanceof Double) {
                    intent.putExtra(pair.getFirst(), ((Number) pair.getSecond()).doubleValue());
                } else if (pair.getSecond() instanceof Character) {
                    // Character and Short keep their own primitive overloads, read back with
                    // getCharExtra and getShortExtra.
                    intent.putExtra(pair.getFirst(), ((Character) pair.getSecond()).charValue());
                } else if (pair.getSecond() instanceof Short) {
                    intent.putExtra(pair.getFirst(), ((Number) pair.getSecond()).shortValue());
                } else if (pair.getSecond() instanceof Boolean) {
                    // A Boolean unboxes to a boolean extra, read back with getBooleanExtra.
                    intent.putExtra(pair.getFirst(), ((Boolean) pair.getSecond()).booleanValue());
                } else if (pair.getSecond() instanceof Serializable) {
                    // Serializable is tested before Bundle and Parcelable, so a value that is both
                    // Serializable and Parcelable is stored as Serializable.
                    intent.putExtra(pair.getFirst(), (Serializable) pair.getSecond());
                } else if (pair.getSecond() instanceof Bundle) {
                    // Bundle is also Parcelable, so it is tested first to keep the Bundle
                    // overload.
                    intent.putExtra(pair.getFirst(), (Bundle) pair.getSecond());
                } else if (pair.getSecond() instanceof Parcelable) {
                    intent.putExtra(pair.getFirst(), (Parcelable) pair.getSecond());
                } else if (pair.getSecond() instanceof Object[]) {
                    Object[] second = (Object[]) pair.getSecond();
                    if (second instanceof CharSequence[] || second instanceof String[] || second instanceof Parcelable[]) {
                        intent.putExtra(pair.getFirst(), (Serializable) pair.getSecond());
                    } else {
                        throw new AnkoException("Intent extra " + pair.getFirst() + " has wrong type " + second.getClass().getName());
                    }
                } else if (pair.getSecond() instanceof int[]) {
                    intent.putExtra(pair.getFirst(), (int[]) pair.getSecond());
                } else if (pair.getSecond() instanceof long[]) {
                    intent.putExtra(pair.getFirst(), (long[]) pair.getSecond());
                } else if (pair.getSecond() instanceof float[]) {
                    intent.putExtra(pair.getFirst(), (float[]) pair.getSecond());
                } else if (pair.getSecond() instanceof double[]) {
                    intent.putExtra(pair.getFirst(), (double[]) pair.getSecond());
                } else if (pair.getSecond() instanceof char[]) {
                    intent.putExtra(pair.getFirst(), (char[]) pair.getSecond());
                } else if (pair.getSecond() instanceof short[]) {
                    intent.putExtra(pair.getFirst(), (short[]) pair.getSecond());
                } else if (pair.getSecond() instanceof boolean[]) {
                    intent.putExtra(pair.getFirst(), (boolean[]) pair.getSecond());
                } else {
                    // Any other type fails the whole call. Extras already put stay on this Intent,
                    // but createIntent() never returns it.
                    throw new AnkoException("Intent extra " + pair.getFirst() + " has wrong type " + pair.getSecond().getClass().getName());
                }
            } else {
                // The cast chooses the Serializable overload. A bare null would match several
                // putExtra overloads and would not compile.
                intent.putExtra(pair.getFirst(), (Serializable) null);
            }
        }
    }
}
