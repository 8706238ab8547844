/*
 * Receives the hidden ViewTreeObserver inset-computation callback through a dynamic proxy built
 * with reflection, and forwards the touchable region to an InsetsChangedListener. The constructor
 * creates the proxy once. addOnComputeInternalInsetsListener stores the listener and registers the
 * proxy through the reflected add method, and removeOnComputeInternalInsetsListener unregisters
 * that same proxy. When the observer calls back, the handler writes mTouchableInsets on the passed
 * insets object, reads its touchableRegion and hands it to onInsetsChanged.
 */
package com.miui.fliphome.gesture.util;

import android.graphics.Region;
import android.view.ViewTreeObserver;

import com.miui.creation.logger.FLLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

public class ComputeInternalRegionManager {
    private static final String TAG = "ComputeInternalRegionMa";
    private static final String VIEWTREEOBSERVER_CALLBACK_CLS
            = "android.view.ViewTreeObserver$OnComputeInternalInsetsListener";
    private InsetsChangedListener mInsetsChangedListener;
    /**
     * The single proxy instance; the same object is added and removed, which lets removal match
     * it. Stays null if the callback class cannot be loaded.
     */
    private Object mReginChangeListenerStub;

    public ComputeInternalRegionManager() {
        try {
            ComputeInternalInsetsListenerHandler handler
                    = new ComputeInternalInsetsListenerHandler();
            mReginChangeListenerStub = Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[]{Class.forName(VIEWTREEOBSERVER_CALLBACK_CLS)},
                    handler);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes this stub from the listeners of that callback type registered on the observer.
     * Reflection failures are logged and swallowed.
     */
    public void removeOnComputeInternalInsetsListener(ViewTreeObserver observer) {
        if (observer == null) {
            return;
        }
        try {
            // Reads the observer's private listener array reflectively and calls remove only when
            // the array is non-empty; any reflection failure, including a null field value, ends
            // in the warning log.
            Class observerCls = Class.forName("android.view.ViewTreeObserver");

            Field field_mOnComputeInternalInsetsListeners
                    = observer.getClass().getDeclaredField("mOnComputeInternalInsetsListeners");
            field_mOnComputeInternalInsetsListeners.setAccessible(true);
            Object/*CopyOnWriteArray<OnComputeInternalInsetsListener>*/ objSet
                    = field_mOnComputeInternalInsetsListeners.get(observer);
            Method getArray = objSet.getClass().getDeclaredMethod("getArray");
            getArray.setAccessible(true);
            ArrayList<Object/*OnComputeInternalInsetsListener*/> alSet
                    = (ArrayList<Object/*OnComputeInternalInsetsListener*/>)getArray.invoke(objSet);
            Class[] paramTypes = new Class[1];
            paramTypes[0] = Class.forName(VIEWTREEOBSERVER_CALLBACK_CLS);
            if (alSet != null && alSet.size() > 0) {
                Method remove = observerCls.getDeclaredMethod("removeOnComputeInternalInsetsListener",
                        paramTypes);
                remove.invoke(observer, mReginChangeListenerStub);
            }
        } catch (Exception e) {
            FLLog.w(TAG, "removeOnComputeInternalInsetsListener error");
        }
    }

    public void addOnComputeInternalInsetsListener(ViewTreeObserver observer,
                                                   InsetsChangedListener listener) {
        if (observer == null) {
            return;
        }
        // The listener is stored before registration, so it is replaced even if the reflective add
        // then fails.
        mInsetsChangedListener = listener;
        try {
            Class[] paramTypes = new Class[1];
            paramTypes[0] = Class.forName(VIEWTREEOBSERVER_CALLBACK_CLS);
            Class observerCls = Class.forName("android.view.ViewTreeObserver");
            Method add = observerCls.getDeclaredMethod("addOnComputeInternalInsetsListener",
                        paramTypes);
            add.invoke(observer, mReginChangeListenerStub);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ComputeInternalInsetsListenerHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Dispatches by method name, since one handler serves every method of the proxied
            // interface.
            switch (method.getName()) {
                case "onComputeInternalInsets": {
                    try {
                        Class<?> cls = args[0].getClass();
                        Field field_touchableRegion = cls.getDeclaredField("touchableRegion");
                        field_touchableRegion.setAccessible(true);

                        // mTouchableInsets is set to 3 on the callback's argument before the
                        // region is read; the region object itself is passed on.
                        Field touchableInsetsField = cls.getDeclaredField("mTouchableInsets");
                        touchableInsetsField.setAccessible(true);
                        touchableInsetsField.set(args[0], 3);

                        Region touchableRegin = (Region) field_touchableRegion.get(args[0]);
                        onInsetsChanged(touchableRegin);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                // Identity equality lets the observer's removal find this exact proxy.
                case "equals":
                    return proxy == args[0];
                default:
                    break;
            }
            return null;
        }
    }

    public interface InsetsChangedListener {
        void onInsetsChanged(Region touchableRegin);
    }

    /**
     * Does nothing until a listener has been added.
     */
    public void onInsetsChanged(Region touchableRegin) {
        if (mInsetsChangedListener != null) {
            mInsetsChangedListener.onInsetsChanged(touchableRegin);
        }
    }
}
