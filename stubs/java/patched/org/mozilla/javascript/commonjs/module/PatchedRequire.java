// Replacement for the patched Rhino Require (not served): called members only. It hands each
// require() call on to Rhino's own Require, and starts a fresh one (an empty module cache) after
// invalidateCachedModules().
package patched.org.mozilla.javascript.commonjs.module;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.commonjs.module.ModuleScriptProvider;
import org.mozilla.javascript.commonjs.module.Require;

import java.util.concurrent.atomic.AtomicInteger;

public class PatchedRequire extends Require {

    private static final long serialVersionUID = -4925196410335736411L;

    /** Raised by invalidateCachedModules; each instance compares it with the one of its delegate. */
    private static final AtomicInteger cacheGeneration = new AtomicInteger();

    private final Scriptable nativeScope;
    private final ModuleScriptProvider moduleScriptProvider;
    private final Script preExec;
    private final Script postExec;
    private final boolean sandboxed;

    private Require delegate;
    private int delegateGeneration = -1;

    public PatchedRequire(Context cx, Scriptable nativeScope, ModuleScriptProvider moduleScriptProvider,
                          Script preExec, Script postExec, boolean sandboxed) {
        super(cx, nativeScope, moduleScriptProvider, preExec, postExec, sandboxed);
        this.nativeScope = nativeScope;
        this.moduleScriptProvider = moduleScriptProvider;
        this.preExec = preExec;
        this.postExec = postExec;
        this.sandboxed = sandboxed;
    }

    /** Drops the loaded modules of every instance: the next require() loads them again. */
    public static void invalidateCachedModules() {
        cacheGeneration.incrementAndGet();
    }

    @Override
    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        int generation = cacheGeneration.get();
        if (delegate == null || delegateGeneration != generation) {
            delegate = new Require(cx, nativeScope, moduleScriptProvider, preExec, postExec, sandboxed);
            delegateGeneration = generation;
        }
        return delegate.call(cx, scope, thisObj, args);
    }
}
