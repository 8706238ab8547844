/*
 * Builds, at run time, a subclass of a given Binder class whose calls are handed to an
 * InvocationHandler that forwards them to a separate target object. The generated code is cached
 * in the directory given to the constructor.
 */
package miui.os;

import android.os.Binder;

import com.android.dx.stock.ProxyBuilder;
import com.miui.expose.utils.ClassHolder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class BinderProxies {
    private final File cacheDir;

    public BinderProxies(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public Binder newInstance(ClassHolder classHolder, Object instance) throws IOException {
        // The class from the holder is cast to a Binder subclass and the proxy is built on
        // whatever class it yields.
        return newInstance((Class<? extends Binder>) classHolder.get(), instance);
    }

    public Binder newInstance(Class<? extends Binder> clazz, Object instance) throws IOException {
        return (Binder) ProxyBuilder.forClass(clazz).handler(new Handler(instance)).dexCache(cacheDir).
                onlyMethods(instance.getClass().getDeclaredMethods()).build();
    }

    private static class Handler implements InvocationHandler {
        private Object instance;

        public Handler(Object instance) {
            this.instance = instance;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Forwards through Method.invoke with the same arguments; an exception thrown by the
            // target arrives wrapped in InvocationTargetException.
            return method.invoke(instance, args);
        }
    }
}
