package org.jetbrains.anko.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import h.k_2;
import h.z.d.j_2;

import java.io.Serializable;

public final class a {
    /**
     * Builds an explicit Intent for clazz. Each pair's String from f() becomes an extra name and
     * g() its value. An empty params array gives an Intent with no extras.
     */
    public static final <T> Intent a(Context ctx, Class<? extends T> clazz, k_2<String, ? extends Object>[] params) {
        j_2.g(ctx, "ctx");
        j_2.g(clazz, "clazz");
        j_2.g(params, "params");
        Intent result = new Intent(ctx, clazz);
        if (params.length != 0) {
            b(result, params);
        }
        return result;
    }

    /**
     * Starts the activity from ctx. An unsupported extra type throws before startActivity is
     * reached.
     */
    public static final void c(Context ctx, Class<? extends Activity> activity, k_2<String, ? extends Object>[] params) {
        j_2.g(ctx, "ctx");
        j_2.g(activity, "activity");
        j_2.g(params, "params");
        ctx.startActivity(a(ctx, activity, params));
    }

    /**
     * Copies every pair in array order. A repeated name keeps the last value, because putExtra
     * overwrites.
     */
    private static final void b(Intent intent, k_2<String, ? extends Object>[] params) {
        k_2<String, ? extends Object>[] pairs = params;
        int length = pairs.length;
        for (int i = 0; i < length; i++) {
            k_2<String, ? extends Object> pair = pairs[i];
            // A null value is still stored, as a null Serializable, so the name is present in the
            // extras.
            if (pair.g() != null) {
                // The first matching instanceof decides which putExtra overload stores the value,
                // so branch order matters.
                if (pair.g() instanceof Integer) {
                    intent.putExtra((String) pair.f(), ((Number) pair.g()).intValue());
                } else if (pair.g() instanceof Long) {
                    intent.putExtra((String) pair.f(), ((Number) pair.g()).longValue());
                } else if (pair.g() instanceof CharSequence) {
                    intent.putExtra((String) pair.f(), (CharSequence) pair.g());
                } else if (pair.g() instanceof String) {
                    intent.putExtra((String) pair.f(), (String) pair.g());
                } else if (pair.g() instanceof Float) {
                    intent.putExtra((String) pair.f(), ((Number) pair.g()).floatValue());
                } else if (pair.g() instanceof Double) {
                    intent.putExtra((String) pair.f(), ((Number) pair.g()).doubleValue());
                } else if (pair.g() instanceof Character) {
                    intent.putExtra((String) pair.f(), ((Character) pair.g()).charValue());
                } else if (pair.g() instanceof Short) {
                    intent.putExtra((String) pair.f(), ((Number) pair.g()).shortValue());
                } else if (pair.g() instanceof Boolean) {
                    intent.putExtra((String) pair.f(), ((Boolean) pair.g()).booleanValue());
                } else if (pair.g() instanceof Serializable) {
                    intent.putExtra((String) pair.f(), (Serializable) pair.g());
                } else if (pair.g() instanceof Bundle) {
                    intent.putExtra((String) pair.f(), (Bundle) pair.g());
                } else if (pair.g() instanceof Parcelable) {
                    intent.putExtra((String) pair.f(), (Parcelable) pair.g());
                } else if (pair.g() instanceof Object[]) {
                    Object[] second = (Object[]) pair.g();
                    if (second instanceof CharSequence[] || second instanceof String[] || second instanceof Parcelable[]) {
                        intent.putExtra((String) pair.f(), (Serializable) pair.g());
                    } else {
                        throw new org.jetbrains.anko.a("Intent extra " + ((String) pair.f()) + " has wrong type " + second.getClass().getName());
                    }
                } else if (pair.g() instanceof int[]) {
                    intent.putExtra((String) pair.f(), (int[]) pair.g());
                } else if (pair.g() instanceof long[]) {
                    intent.putExtra((String) pair.f(), (long[]) pair.g());
                } else if (pair.g() instanceof float[]) {
                    intent.putExtra((String) pair.f(), (float[]) pair.g());
                } else if (pair.g() instanceof double[]) {
                    intent.putExtra((String) pair.f(), (double[]) pair.g());
                } else if (pair.g() instanceof char[]) {
                    intent.putExtra((String) pair.f(), (char[]) pair.g());
                } else if (pair.g() instanceof short[]) {
                    intent.putExtra((String) pair.f(), (short[]) pair.g());
                } else if (pair.g() instanceof boolean[]) {
                    intent.putExtra((String) pair.f(), (boolean[]) pair.g());
                } else {
                    // Any other type fails the whole call. Extras already put stay on this Intent,
                    // but a() never returns it.
                    throw new org.jetbrains.anko.a("Intent extra " + ((String) pair.f()) + " has wrong type " + pair.g().getClass().getName());
                }
            } else {
                intent.putExtra((String) pair.f(), (Serializable) null);
            }
        }
    }
}
