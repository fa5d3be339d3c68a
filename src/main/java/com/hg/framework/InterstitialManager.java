/*
 * Keeps a static registry of interstitial ad backends keyed by identifier and routes calls to
 * them, while events flow back to native code. create builds a backend by reflection from a class
 * name and stores it. init, requestInterstitial, showInterstitial and dispose look the backend up
 * and post the work to the UI thread of FrameworkWrapper's activity. The fireOn methods forward
 * events to NativeMessageHandler, tagged with the handle set by configure and the ordinal of a
 * CallbackMethods constant.
 */
package com.hg.framework;

import com.hg.framework.manager.InterstitialBackend;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class InterstitialManager {

    /**
     * Shared by every static method; a second create with the same identifier replaces the earlier
     * backend without calling its dispose.
     */
    private static HashMap<String, InterstitialBackend> sBackends = new HashMap<String, InterstitialBackend>();
    /**
     * Handle sent with every native callback; it stays 0 until configure is called.
     */
    private static int sCallbackObject = 0;

    /**
     * Only each constant's ordinal reaches native code, so the order here is part of the contract:
     * CALLBACK_FAILED_INTERSTITIAL is sent as 3.
     */
    public static enum CallbackMethods {
        CALLBACK_DEFAULT_INTERSTITIAL_RECEIVED,
        CALLBACK_REWARDED_INTERSTITIAL_RECEIVED,
        CALLBACK_REWARDED_INTERSTITIAL_FINISHED,
        CALLBACK_FAILED_INTERSTITIAL,
        CALLBACK_PRESENT_INTERSTITIAL,
        CALLBACK_DISMISS_INTERSTITIAL,
        CALLBACK_LEAVE_APPLICATION
    }

    /**
     * Sent as the decimal string of the ordinal, for example INTERSTITIAL_ERROR_NO_FILL as "1".
     */
    public static enum InterstitialErrors {
        INTERSTITIAL_ERROR_NETWORK,
        INTERSTITIAL_ERROR_NO_FILL,
        INTERSTITIAL_ERROR_INVALID_REQUEST,
        INTERSTITIAL_ERROR_UNKNOWN;
    }

    public static void configure(int callbackObject) {
        sCallbackObject = callbackObject;
    }

    public static boolean create(String identifier, String className, HashMap<String, String> properties) {
        InterstitialBackend backend = createBackend(identifier, className, properties);
        if (backend != null) {
            sBackends.put(identifier, backend);
            return true;
        }
        return false;
    }

    private static InterstitialBackend createBackend(String identifier, String className, HashMap<String, String> properties) {
        InterstitialBackend backend = null;
        try {
            // The class needs a public constructor taking (String, HashMap); an exception thrown
            // inside that constructor arrives here as InvocationTargetException.
            backend = (InterstitialBackend) (Class.forName(className).getConstructor(
                    new Class[]{String.class, HashMap.class}).newInstance(identifier, properties));
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (InvocationTargetException ex) {
            ex.printStackTrace();
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
        // Null after any of the caught reflection failures, which makes create return false and
        // register nothing.
        return backend;
    }

    public static void dispose(String identifier) {
        // Removal happens at once on the caller's thread, so later calls with this identifier find
        // nothing, while backend.dispose runs afterwards on the UI thread.
        final InterstitialBackend backend = sBackends.remove(identifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backend.dispose();
                }
            });
        }
    }

    public static void fireOnFailedToReceiveInterstitial(String identifier, InterstitialErrors error) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_FAILED_INTERSTITIAL.ordinal(),
                identifier,
                new String[]{String.valueOf(error.ordinal())}
                );
    }

    public static void fireOnInterstitialDismissed(String identifier) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_DISMISS_INTERSTITIAL.ordinal(),
                identifier);
    }

    public static void fireOnInterstitialReceived(String identifier) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_DEFAULT_INTERSTITIAL_RECEIVED.ordinal(),
                identifier);
    }

    public static void fireOnLeaveApplication(String identifier) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_LEAVE_APPLICATION.ordinal(),
                identifier);
    }

    public static void fireOnPresentInterstitial(String identifier) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_PRESENT_INTERSTITIAL.ordinal(),
                identifier);
    }

    public static void fireOnRewardedInterstitialFinished(String identifier, int amount) {
        // A zero or negative amount sends no callback at all.
        if (amount > 0) {
            NativeMessageHandler.fireNativeCallback(sCallbackObject,
                    CallbackMethods.CALLBACK_REWARDED_INTERSTITIAL_FINISHED.ordinal(),
                    identifier,
                    new String[]{String.valueOf(amount)}
                    );
        }
    }

    public static void fireOnRewardedInterstitialReceived(String identifier, int amount) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_REWARDED_INTERSTITIAL_RECEIVED.ordinal(),
                identifier,
                new String[]{String.valueOf(amount)}
                );
    }

    public static void init(String identifier) {
        // The backend is looked up on the caller's thread, and only its init call is posted to the
        // UI thread.
        final InterstitialBackend backend = sBackends.get(identifier);
        FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                backend.init();
            }
        });
    }

    /**
     * Unlike the other entry points, this asks the backend directly on the caller's thread; an
     * unknown identifier gives false.
     */
    public static boolean isInterstitialReady(String identifier) {
        final InterstitialBackend backend = sBackends.get(identifier);
        if (backend != null) {
            return backend.isInterstitialReady();
        }
        return false;
    }

    public static void requestInterstitial(String identifier) {
        final InterstitialBackend backend = sBackends.get(identifier);
        // Unknown identifiers are ignored without any log or callback.
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backend.requestInterstitial();
                }
            });
        }
    }

    public static void showInterstitial(String identifier) {
        final InterstitialBackend backend = sBackends.get(identifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backend.showInterstitial();
                }
            });
        }
    }
}
