package tai.mengzhu.circle;

import f.f.b.z.a;

import java.util.List;

/**
 * Java keeps the type argument of a generic superclass, so this fixes List<String> for the parse
 * in deleteStaleOssObjects.
 */
public final class StringListToken extends a<List<String>> {
    StringListToken() {
    }
}
