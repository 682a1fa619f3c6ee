// Stand-in for Anko's AnkoException (org.jetbrains.anko), which is not served: thrown for an
// intent extra of an unsupported type.
package org.jetbrains.anko;

public class AnkoException extends RuntimeException {
    public AnkoException(String message) {
        super(message);
    }
}
