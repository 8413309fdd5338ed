/*
 * Drives pinch zoom in the WebView through one of three interchangeable strategies chosen at
 * construction. The constructor finds the WebView's internal content view core by reflection,
 * matching each field by name or else by type name anywhere in the class hierarchy. If the core is
 * found, it tries the native-method strategy, then the event-forwarder strategy; if both
 * constructors throw, the no-op default stays. The scale gesture listener only forwards detector
 * callbacks to whichever strategy mPinchStrategy holds, and reflection failures end in log output
 * rather than exceptions.
 */
package com.bridelio.android.view.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AndroidLWebView")
public class LolipopWebView extends BaseWebView {
    private static final Log LOG = Log.getLog(LolipopWebView.class);


    /**
     * getField falls back to this type name when the field name isn't found; it is compared
     * against Class.getName of each declared field's type.
     */
    public static final String AW_CONTENTS_CLASS = "org.chromium.android_webview.AwContents";
    public static final String AW_CONTENT_VIEW_CORE_CLASS = "org.chromium.content.browser.ContentViewCoreImpl";


    /**
     * Null when the lookup fails; initPinchMethods is then skipped and the no-op strategy stays in
     * place.
     */
    private Object mContentViewCore;

    /**
     * Starts as the no-op strategy, so the listener always has a non-null strategy to call even if
     * nothing is found.
     */
    private PinchStrategy mPinchStrategy = new NoOpPinchStrategy();


    public LolipopWebView(Context context) {
        this(context, null);
    }

    public LolipopWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public LolipopWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);

        mContentViewCore = getContentViewCore();
        if (mContentViewCore != null) {
            initPinchMethods();
        }
    }


    ////////////////////////////////////////////////////////////////////////////////
    // Pinch


    private Object getContentViewCore() {
        try {
            Field field = WebView.class
                    .getDeclaredField("mProvider");
            field.setAccessible(true);
            Object provider = field.get(this);

            // The search starts from the provider's runtime class, so it works for whatever
            // concrete class the provider has.
            field = getField(provider.getClass(), "mAwContents", AW_CONTENTS_CLASS);
            field.setAccessible(true);
            Object awContents = field.get(provider);

            field = getField(awContents.getClass(), "mContentViewCore", AW_CONTENT_VIEW_CORE_CLASS);

            field.setAccessible(true);
            return field.get(awContents);
        } catch (IllegalAccessException e) {
            // A NoSuchFieldException here comes from getField when neither the name nor the type
            // matched anywhere in the hierarchy.
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Walks from clazz up to, but not including, Object. At each level it tries the field by name,
     * and on any exception by type name. Example: if the field sits in a superclass, the first
     * level finds neither, so the walk moves up and the name lookup succeeds there.
     */
    private Field getField(Class<?> clazz, String fieldName, String className) throws NoSuchFieldException {
        Field field = null;
        while (clazz != Object.class && field == null) {
            try {
                field = clazz.getDeclaredField(fieldName);
            } catch (Exception ex) {
                field = getFieldByClassName(clazz, className);
            }

            clazz = clazz.getSuperclass();
        }

        if (field == null) {
            // Reached only when no level matched by name or by type; the exception carries no
            // message.
            throw new NoSuchFieldException();
        }

        return field;
    }

    /**
     * Returns the first declared field, in getDeclaredFields order, whose type name equals
     * className exactly, or null if none matches.
     */
    private Field getFieldByClassName(Class<?> clazz, String className) {
        Field result = null;
        Field[] fields = clazz.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getType().getName().equals(className)) {
                result = fields[i];
                break;
            }
        }
        return result;
    }

    private void initPinchMethods() {
        try {
            // Any Throwable from a strategy constructor, including a failed method lookup,
            // triggers the fallback. If both fail, the no-op strategy set at construction remains.
            mPinchStrategy = new NativePinchStrategy();
        } catch (Throwable e) {
            LOG.e("Pre 64 failed", e);
            try {
                mPinchStrategy = new EventForwarderPinchStrategy();
            } catch (Throwable ex) {
                LOG.e("Post 64 failed", ex);
            }
        }
    }


    /**
     * The core's native handle is read fresh on every call; 0 means it couldn't be read, and the
     * native strategy skips its call in that case.
     */
    private long getNativeContentViewCore() {
        try {
            Field field = mContentViewCore.getClass()
                    .getDeclaredField("mNativeContentViewCore");
            field.setAccessible(true);
            // Field.get boxes the long field as a Long, which is then unboxed for the return.
            return (Long) field.get(mContentViewCore);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return 0;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Scale listener

    private final ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener =
            new ScaleGestureDetector.OnScaleGestureListener() {

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    LOG.d("onScale");
                    // The focus coordinates are passed as floats, unrounded, matching the float
                    // parameters of the native methods.
                    mPinchStrategy.pinchBy(
                            detector.getEventTime(),
                            detector.getFocusX(),
                            detector.getFocusY(),
                            detector.getScaleFactor());
                    // Returning true marks the event handled, so the next scale factor is measured
                    // from this event.
                    return true;
                }

                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    LOG.d("onScaleBegin");
                    mPinchStrategy.pinchBegin(
                            detector.getEventTime(),
                            detector.getFocusX(),
                            detector.getFocusY());
                    // Returning true lets the detector continue with onScale calls for this
                    // gesture.
                    return true;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                    LOG.d("onScaleEnd");

                    mPinchStrategy.pinchEnd(detector.getEventTime());
                }
            };

    @Override
    public ScaleGestureDetector.OnScaleGestureListener getScaleGestureListener() {
        return mScaleGestureListener;
    }


    /**
     * One method per gesture phase, called in the order the detector delivers them: begin, then
     * any number of by, then end.
     */
    private interface PinchStrategy {
        void pinchBy(long eventTime, float x, float y, float dScale);

        void pinchBegin(long eventTime, float x, float y);

        void pinchEnd(long eventTime);
    }


    /**
     * Every call is ignored, so pinch gestures have no effect while this strategy is active.
     */
    private class NoOpPinchStrategy implements PinchStrategy {

        @Override
        public void pinchBy(long eventTime, float x, float y, float dScale) {

        }

        @Override
        public void pinchBegin(long eventTime, float x, float y) {

        }

        @Override
        public void pinchEnd(long eventTime) {

        }
    }

    /**
     * Sends all three phases through a single onGestureEvent(int, long, float) method; the int
     * differs for each phase and the float carries the scale.
     */
    private class EventForwarderPinchStrategy implements PinchStrategy {

        private Object eventForwarder;
        private Method onGestureEventMethod;

        /**
         * If either lookup throws, the exception reaches initPinchMethods before mPinchStrategy is
         * assigned.
         */
        public EventForwarderPinchStrategy() throws Exception {
            eventForwarder = getEventForwarder();
            onGestureEventMethod = getOnGestureEventMethod(eventForwarder);
        }

        @Override
        public void pinchBy(long eventTime, float x, float y, float dScale) {
            try {
                // The focus point is not passed; only the phase code, the event time and the scale
                // factor reach the forwarder.
                onGestureEventMethod.invoke(eventForwarder, 13, eventTime, dScale);
            } catch (Throwable e) {
                LOG.e("pinchBy", e);
            }
        }

        @Override
        public void pinchBegin(long eventTime, float x, float y) {
            try {
                // Begin and end pass 0.0f for the float argument.
                onGestureEventMethod.invoke(eventForwarder, 12, eventTime, 0.0f);
            } catch (Throwable e) {
                LOG.e("pinchBegin", e);
            }
        }

        @Override
        public void pinchEnd(long eventTime) {
            try {
                onGestureEventMethod.invoke(eventForwarder, 14, eventTime, 0.0f);
            } catch (Throwable e) {
                LOG.e("pinchEnd", e);
            }
        }

        private Object getEventForwarder() throws Exception {
            // Chain: the core's mWebContents, then getEventForwarder() on it. getDeclaredMethod
            // searches only the runtime class itself.
            Field f = mContentViewCore.getClass().getDeclaredField("mWebContents");
            f.setAccessible(true);
            Object webContents = f.get(mContentViewCore);

            Method method = webContents.getClass().getDeclaredMethod("getEventForwarder");
            method.setAccessible(true);
            return method.invoke(webContents);
        }

        private Method getOnGestureEventMethod(Object eventForwarder) throws Exception {
            // The signature must match exactly: int, long, float.
            Method method = eventForwarder.getClass().getDeclaredMethod("onGestureEvent", int.class, long.class, float.class);
            method.setAccessible(true);
            return method;
        }
    }

    /**
     * Calls native pinch methods declared on the core's own class, passing the core's native
     * handle as the first argument.
     */
    private class NativePinchStrategy implements PinchStrategy {
        private Method pinchBeginMethod;
        private Method pinchByMethod;
        private Method pinchEndMethod;

        public NativePinchStrategy() throws Exception {
            pinchBeginMethod = getNativePinchBeginMethod();
            pinchBeginMethod.setAccessible(true);

            pinchByMethod = getNativePinchByMethod();
            pinchByMethod.setAccessible(true);

            pinchEndMethod = getNativePinchEndMethod();
            pinchEndMethod.setAccessible(true);
        }

        @Override
        public void pinchBy(long eventTime, float x, float y, float dScale) {
            try {
                // If the handle reads as 0, nothing is invoked. The handle is read once for the
                // check and again for the call.
                if (isPinchMethodsOk() && getNativeContentViewCore() != 0) {
                    // The argument order must follow the lookup signature: handle, time, x, y,
                    // scale.
                    pinchByMethod.invoke(mContentViewCore, getNativeContentViewCore(), eventTime, x, y, dScale);
                }
            } catch (IllegalAccessException e) {
                LOG.e("pinchBy", e);
            } catch (InvocationTargetException e) {
                LOG.e("pinchBy", e);
            }
        }

        @Override
        public void pinchBegin(long eventTime, float x, float y) {
            try {
                if (isPinchMethodsOk() && getNativeContentViewCore() != 0) {
                    pinchBeginMethod.invoke(mContentViewCore, getNativeContentViewCore(), eventTime, x, y);
                }
            } catch (IllegalAccessException e) {
                LOG.e("pinchBegin", e);
            } catch (InvocationTargetException e) {
                LOG.e("pinchBegin", e);
            }
        }

        @Override
        public void pinchEnd(long eventTime) {
            try {
                if (isPinchMethodsOk() && getNativeContentViewCore() != 0) {
                    pinchEndMethod.invoke(mContentViewCore, getNativeContentViewCore(), eventTime);
                }
            } catch (IllegalAccessException e) {
                LOG.e("pinchEnd", e);
            } catch (InvocationTargetException e) {
                LOG.e("pinchEnd", e);
            }
        }

        private boolean isPinchMethodsOk() {
            boolean result = false;
            if (pinchBeginMethod == null) {
                LOG.e("pinchBegin == null");
            } else if (pinchByMethod == null) {
                LOG.e("pinchBy == null");
            } else if (pinchEndMethod == null) {
                LOG.e("pinchEnd == null");
            } else {
                result = true;
            }

            return result;


        }

        private Method getNativePinchEndMethod() throws NoSuchMethodException, ClassNotFoundException {
            // The signature is handle and event time, both long.
            return mContentViewCore.getClass()
                    .getDeclaredMethod("nativePinchEnd", new Class[]{long.class, long.class});
        }

        private Method getNativePinchByMethod() throws NoSuchMethodException, ClassNotFoundException {
            // The signature is handle, time, x, y and scale, in the order pinchBy passes them.
            return mContentViewCore.getClass()
                    .getDeclaredMethod("nativePinchBy", new Class[]{long.class, long.class, float.class, float.class, float.class});
        }

        private Method getNativePinchBeginMethod() throws NoSuchMethodException, ClassNotFoundException {
            // The signature is handle, time, x and y, with no scale argument.
            return mContentViewCore.getClass()
                    .getDeclaredMethod("nativePinchBegin", new Class[]{long.class, long.class, float.class, float.class});
        }
    }

}
