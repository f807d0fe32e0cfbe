// Stand-in for the io.alicorn V8 adapter (not served): called members only. Marks a class of which
// only the @JSFunction methods are exposed.
package io.alicorn.v8.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JSDisableMethodAutodetect {
}
