// Stand-in for jolyglot (not served): called members only.
package io.victoralbertos.jolyglot;

import java.lang.reflect.Type;

public interface JolyglotGenerics {
    String toJson(Object src);

    <T> T fromJson(String json, Type type) throws RuntimeException;
}
