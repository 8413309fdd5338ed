/*
 * Drives pinch zoom in the WebView by calling methods of an internal gesture handler through
 * reflection. The constructor walks private fields from WebView to a content view core, asks that
 * core for its gesture handler, and looks up three pinch methods on the handler's class. If any
 * step fails, the fields stay null and each pinch call only logs. The scale gesture listener maps
 * ScaleGestureDetector begin, scale and end callbacks onto pinchBegin, pinchBy and pinchEnd.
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

@LogConfig(logLevel = Level.D, logTag = "KitKatWebView")
public class KitKatWebView extends BaseWebView {
    private static final Log LOG = Log.getLog(KitKatWebView.class);

    /**
     * Null when the reflection chain fails; the pinch methods are then never looked up, so a
     * non-null method always comes with a non-null handler.
     */
    private Object mGestureHandler;
    /**
     * Each is null until initPinchMethods finds it, and stays null if the lookup throws.
     */
    private Method pinchBegin;
    private Method pinchBy;
    private Method pinchEnd;

    public KitKatWebView(Context context) {
        this(context, null);
    }

    public KitKatWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public KitKatWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);

        // This runs after super, because the WebView's provider field must already be set before
        // it can be read.
        mGestureHandler = getContentViewGestureHandler();
        if (mGestureHandler != null) {
            initPinchMethods();
        }
    }

    public void pinchBegin(long eventTime, int x, int y) {
        try {
            // When any method is missing, isPinchMethodsOk logs which one and nothing is invoked;
            // invoke boxes the primitive arguments to match the target's signature.
            if (isPinchMethodsOk()) {
                pinchBegin.invoke(mGestureHandler, eventTime, x, y);
            }
        } catch (IllegalAccessException e) {
            // Failures inside the target come wrapped in InvocationTargetException; both caught
            // kinds are logged, not rethrown, so they don't escape into gesture handling.
            LOG.e("pinchBegin", e);
        } catch (InvocationTargetException e) {
            LOG.e("pinchBegin", e);
        }
    }

    public void pinchBy(long eventTime, int x, int y, float dScale) {
        try {
            if (isPinchMethodsOk()) {
                pinchBy.invoke(mGestureHandler, eventTime, x, y, dScale);
            }
        } catch (IllegalAccessException e) {
            LOG.e("pinchBy", e);
        } catch (InvocationTargetException e) {
            LOG.e("pinchBy", e);
        }
    }

    public void pinchEnd(long eventTime) {
        try {
            if (isPinchMethodsOk()) {
                pinchEnd.invoke(mGestureHandler, eventTime);
            }
        } catch (IllegalAccessException e) {
            LOG.e("pinchEnd", e);
        } catch (InvocationTargetException e) {
            LOG.e("pinchEnd", e);
        }
    }

    public boolean isPinchMethodsOk() {
        boolean result = false;
        // The checks run in a fixed order, so only the first missing method is reported, for
        // example "pinchBy == null" when both pinchBy and pinchEnd are missing.
        if (pinchBegin == null) {
            LOG.e("pinchBegin == null");
        } else if (pinchBy == null) {
            LOG.e("pinchBy == null");
        } else if (pinchEnd == null) {
            LOG.e("pinchEnd == null");
        } else {
            result = true;
        }

        return result;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Pinch

    private Object getContentViewGestureHandler() {
        try {
            // Chain: WebView.mProvider, then the provider's mAwContents, then mContentViewCore,
            // then getContentViewGestureHandler() on the core. Each step uses an exact class name.
            Field field = WebView.class.getDeclaredField("mProvider");
            field.setAccessible(true);
            Object provider = field.get(this);

            // getDeclaredField searches only the named class, not its superclasses, so the field
            // must be declared exactly there.
            field = Class.forName("com.android.webview.chromium.WebViewChromium").getDeclaredField("mAwContents");
            field.setAccessible(true);
            Object awContents = field.get(provider);

            field = Class.forName("com.android.org.chromium.android_webview.AwContents").getDeclaredField("mContentViewCore");
            field.setAccessible(true);
            Object contentViewCore = field.get(awContents);

            Method method = Class.forName("com.android.org.chromium.content.browser.ContentViewCore").getDeclaredMethod("getContentViewGestureHandler");
            method.setAccessible(true);
            return method.invoke(contentViewCore);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Any checked failure in the chain prints a stack trace and ends here with null.
        return null;
    }

    private void initPinchMethods() {
        try {
            // Lookups run in order. If finding pinchBy throws, pinchBegin stays set while pinchBy
            // and pinchEnd stay null, and isPinchMethodsOk then reports pinchBy.
            pinchBegin = getPinchBeginMethod();
            pinchBegin.setAccessible(true);

            pinchBy = getPinchByMethod();
            pinchBy.setAccessible(true);

            pinchEnd = getPinchEndMethod();
            pinchEnd.setAccessible(true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private Method getPinchEndMethod() throws NoSuchMethodException, ClassNotFoundException {
        return Class.forName("com.android.org.chromium.content.browser.ContentViewGestureHandler")
                .getDeclaredMethod("pinchEnd", new Class[]{long.class});
    }

    private Method getPinchByMethod() throws NoSuchMethodException, ClassNotFoundException {
        // The parameter list must match exactly; pinchBy passes time, x, y and scale in this same
        // order.
        return Class.forName("com.android.org.chromium.content.browser.ContentViewGestureHandler")
                .getDeclaredMethod("pinchBy", new Class[]{long.class, int.class, int.class, float.class});
    }

    private Method getPinchBeginMethod() throws NoSuchMethodException, ClassNotFoundException {
        return Class.forName("com.android.org.chromium.content.browser.ContentViewGestureHandler")
                .getDeclaredMethod("pinchBegin", new Class[]{long.class, int.class, int.class});
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Scale listener

    private final ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener =
            new ScaleGestureDetector.OnScaleGestureListener() {

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // The focus point is cut to int to fit the target's int parameters, so a focus
                    // of 120.7 becomes 120; getScaleFactor is the change since the last handled
                    // event.
                    pinchBy(detector.getEventTime(), (int) detector.getFocusX(), (int) detector.getFocusY(), detector.getScaleFactor());
                    // Returning true marks the event handled, so the next factor is measured from
                    // this event rather than building up.
                    return true;
                }

                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    pinchBegin(detector.getEventTime(), (int) detector.getFocusX(), (int) detector.getFocusY());
                    // Returning true lets the detector go on to deliver onScale calls for this
                    // gesture.
                    return true;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                    pinchEnd(detector.getEventTime());
                }
            };

    @Override
    public ScaleGestureDetector.OnScaleGestureListener getScaleGestureListener() {
        // The same listener instance is returned on every call.
        return mScaleGestureListener;
    }
}
